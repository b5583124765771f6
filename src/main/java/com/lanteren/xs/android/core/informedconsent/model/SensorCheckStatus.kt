/*
 * Records whether a sensor check is running, has finished and has succeeded, as three separate
 * flags.
 */
package com.lanteren.xs.android.core.informedconsent.model

data class SensorCheckStatus(val checkIsRunning: Boolean, val checkWasSuccessful: Boolean, val checkIsFinished: Boolean)
