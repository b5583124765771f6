/*
 * Scales a count by the 16000 sample rate: 2.toHz() returns 32000.
 */
package com.lanteren.thirdparty.util

const val SAMPLE_RATE = 16000

fun Int.toHz() : Int {
    return  SAMPLE_RATE * this
}
