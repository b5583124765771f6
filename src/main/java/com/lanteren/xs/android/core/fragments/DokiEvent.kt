/*
 * Base type for the events that getManufacturerFlow emits to CoupleFragment.
 */
package com.lanteren.xs.android.core.fragments

sealed class DokiEvent
