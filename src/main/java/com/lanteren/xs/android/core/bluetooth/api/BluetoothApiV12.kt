/*
 * Decides whether a connected sensor may be used, then starts its measurement. checkSensorState
 * reads data-available, measurement-enabled and firmware revision once. It routes the combined
 * result by firmware minor version and by measurement state, so the stream either emits one
 * enabled marker or fails with an exception. configureAndStartMeasurement then merges indication
 * setup, the measurement-enabled notification, attribute writes, stop detection and pending writes
 * into one stream. The inherited isHandlingStopCommand flag is read on every status check, so a
 * disabled measurement counts as acceptable while a stop command is being handled.
 */
package com.lanteren.xs.android.core.bluetooth.api

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.DataAvailable
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenNotMatchingApiException
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenSensorNotConnectableException
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * [IBluetoothApi] implementation for sensors whose firmware minor version is at most 12.
 * Newer firmware is rejected with a [LanterenNotMatchingApiException].
 */
internal class BluetoothApiV12(
    bleClient: RxBleClient,
    lanterenSensor: LanterenSensor,
    stopSensor: Observable<Boolean>,
    bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
    writeObservable: Observable<WritableSensorData>
) : AbstractBluetoothApi(bleClient, lanterenSensor, bufferedCharacteristics, stopSensor, writeObservable) {


    /**
     * True when measurement is enabled or a stop is being handled. For example, enabled=false
     * while stopping gives true, so the sensor's own shutdown does not raise a connection error.
     */
    private fun checkMeasurementStatus(measurementEnabled: Boolean) = measurementEnabled || isHandlingStopCommand

    private fun enableMeasurementEnabledNotification(connection: RxBleConnection): Observable<AbstractData> {

        // publish shares one notification subscription between both branches. Each status that
        // fails the check ends the stream with LanterenSensorNotConnectableException, and passing
        // statuses are forwarded unchanged.
        return getEnableMeasurementNotificationObservable(connection)
            .publish { measurementStatusObservable ->
                Observable.merge(
                    measurementStatusObservable.filter { !checkMeasurementStatus(it.isMeasurementEnabled) }
                        .compose(errorTransformer(LanterenSensorNotConnectableException(lanterenSensor.sensorName))),
                    measurementStatusObservable
                        .filter { checkMeasurementStatus(it.isMeasurementEnabled) }
                )
            }
            .map { it }
    }


    /**
     * Turns every upstream item into an error carrying the same exception instance, so the first
     * item ends the stream. An empty upstream completes with no error, and K is free because no
     * value is ever emitted.
     */
    private fun <T, K> errorTransformer(exception: Exception) = ObservableTransformer<T, K> {
        it.flatMap { Observable.error(exception) }
    }


    /**
     * The input is shared by publish at the caller; false terminates with
     * LanterenSensorNotConnectableException, true emits a single enabled marker.
     */
    private fun handleMeasurementStatus(booleanObservable: Observable<Boolean>): Observable<AbstractData> {
        return Observable.merge(
            booleanObservable
                .filter { !it }
                .compose(errorTransformer(LanterenSensorNotConnectableException(lanterenSensor.sensorName))),
            booleanObservable
                .filter { it }
                .map {
                    // The incoming boolean is always true here, so the marker is built as a
                    // constant rather than from the value.
                    MeasurementEnabledData(isMeasurementEnabled = true)
                }
        )
    }


    /**
     * Each characteristic read yields a single value, so combineLatest emits exactly one model
     * once all three reads finish. A failure in any read errors the whole stream.
     */
    private fun readMeasurementStatus(connection: RxBleConnection): Observable<StartBluetoothV12Model> {
        return Observable
            .just(connection)
            .flatMap {
                // The reads are started when just emits, which happens per subscription, so every
                // subscriber triggers three fresh reads.
                Observable.combineLatest(
                    it.readCharacteristic(LanterenCharacteristics.DATA_AVAILABLE.uuid).toObservable().map(::DataAvailable),
                    it.readCharacteristic(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid).toObservable().map(::MeasurementEnabled),
                    it.readCharacteristic(Characteristics.FIRMWARE_REVISION_STRING.uuid).toObservable().map(::FirmwareRevisionString),
                    { dataAvailable, measurementEnabled, firmwareRevision ->
                        StartBluetoothV12Model(
                            dataAvailable.dataAvailable,
                            measurementEnabled.measurementEnabled,
                            firmwareRevision.firmware_Revision
                        )
                    }
                )
            }
    }


    /**
     * A sensor passes when measurement is enabled or no data is waiting. With enabled=false and
     * dataAvailable=true the value is false, and unless a stop is in progress,
     * handleMeasurementStatus errors.
     */
    override fun checkSensorState(connection: RxBleConnection): Observable<AbstractData> {
        // Firmware strings are split on "."; the second part is the minor version, so "1.12"
        // passes and "1.13" fails with LanterenNotMatchingApiException. A string without a dot, or
        // a non-numeric minor part, throws inside filter and errors the stream.
        return readMeasurementStatus(connection).publish { firmwareVersion ->
            Observable.merge(
                firmwareVersion
                    .filter { it.firmwareString.split(".")[1].toInt() <= 12 }
                    .map { it.measurementEnabled || !it.dataAvailable }
                    .map { checkMeasurementStatus(it) }
                    .publish { measurementStatusObservable ->
                        handleMeasurementStatus(measurementStatusObservable)
                    },
                firmwareVersion
                    .filter { it.firmwareString.split(".")[1].toInt() > 12 }
                    .flatMap { Observable.error<AbstractData>(LanterenNotMatchingApiException(it.firmwareString)) }
            )
        }
    }

    override fun configureAndStartMeasurement(connection: RxBleConnection): Observable<AbstractData> {

        // The merged stream errors as soon as any of the five sources errors, and it completes
        // only after all of them complete.
        return Observable.merge(
            listOf(
                enableIndicationForAllBufferedCharacteristics(connection),
                enableMeasurementEnabledNotification(connection),
                writeLanterenAttributes(connection),
                getSensorStoppedObservable(connection),
                writeValueToSensorObservable(connection)
            )
        )
    }
}
