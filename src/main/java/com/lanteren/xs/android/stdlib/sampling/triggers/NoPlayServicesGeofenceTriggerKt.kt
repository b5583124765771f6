/*
 * Parses a decimal written with either a point or a comma as the separator, which the CSV
 * coordinates use.
 */
@file:JvmName("NoPlayServicesGeofenceTriggerKt")

package com.lanteren.xs.android.stdlib.sampling.triggers

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

fun String.toDoubleWithCommaOrPoint(): Double {
    try {
        return this.toDouble()
    } catch (e: Exception) {
        // The fallback reads ',' as the decimal separator and '.' as grouping, so "52,5" gives
        // 52.5.
        return DecimalFormatSymbols().apply {
            this.decimalSeparator = ','
            this.groupingSeparator = '.'
        }.let { dfs ->
            DecimalFormat().apply {
               this.decimalFormatSymbols = dfs
            }.parse(this).toDouble()
        }
    }
}
