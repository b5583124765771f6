package com.lanteren.xs.android.cognition.sart;

import com.google.gson.annotations.Expose;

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

    @Expose
    public int omissionErrors=0;
    @Expose
    public int commissionErrors=0;
    @Expose
    public int errorSum=0;
    @Expose
    public int correct=0;
}
