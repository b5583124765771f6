/*
 * Bundles the enabled flags for the check-sensor button, accept button and input controls with an
 * integer check state.
 */
package com.lanteren.xs.android.core.informedconsent.model

data class CoupleSensorFragmentData(val enableCheckSensorButton: Boolean,
                                    val checkSensorState: Int,
                                    val enableAcceptButton: Boolean,
                                    val enableInputUI: Boolean)
