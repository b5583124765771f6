package com.lanteren.xs.android.core.bluetooth.api

import bc.RxBleConnection

import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData

import vc.Observable
import vc.ObservableSource

/**
 * Operations a sensor API version provides for connecting and watching a sensor.
 */
internal interface IBluetoothApi {

    fun connectToSensor(): Observable<AbstractData>

    fun getMeasurementStatusObservable(): Observable<EnumMeasurementStatus>

    /**
     * Emits when the sensor reports that measurement has stopped.
     */
    fun getSensorStoppedObservable(connection: RxBleConnection): ObservableSource<AbstractData>
}
