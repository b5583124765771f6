package com.lanteren.xs.android.cognition.sart;

import eb.a_2;

/**
 * errorSum is set to omissionErrors plus commissionErrors when SART builds the result.
 */
public class SartResult {

    /**
     * JSON Representation
     * {
     *     omissionErrors: 'int',
     *     commissionError: 'int',
     *     errorSum: 'int',
     *     correct: 'int'
     * }
     */

    @a_2
    public int omissionErrors=0;
    @a_2
    public int commissionErrors=0;
    @a_2
    public int errorSum=0;
    @a_2
    public int correct=0;
}
