/*
 * Declares the operations every sensor connection API provides: connecting, observing measurement
 * status and detecting a stopped sensor.
 */
package com.lanteren.xs.android.core.bluetooth.api

import com.polidea.rxandroidble2.RxBleConnection

import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData

import io.reactivex.Observable
import io.reactivex.ObservableSource

interface IBluetoothApi {

    fun connectToSensor(): Observable<AbstractData>

    fun getMeasurementStatusObservable(): Observable<EnumMeasurementStatus>

    /**
     * Returns an ObservableSource, so the result can go straight into Observable.merge.
     */
    fun getSensorStoppedObservable(connection: RxBleConnection): ObservableSource<AbstractData>
}
