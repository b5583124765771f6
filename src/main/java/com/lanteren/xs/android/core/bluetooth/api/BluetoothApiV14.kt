/*
 * Checks a sensor's state before measuring and then runs the measurement over one BLE connection.
 * checkSensorState reads the measurement-enabled flag, battery level and sensor clock once, and
 * StartBluetoothV14Model turns them into a state. That state is mapped to a measurement status,
 * pushed to measurementStatusObservable, and then either lets the start go on or fails with a
 * low-battery error. configureAndStartMeasurement merges the indication, notification, time-write,
 * stop and write streams into one data stream. Its first item clears the sensor's first-connect
 * flag, which changes how later state checks decide.
 */
package com.lanteren.xs.android.core.bluetooth.api

import android.annotation.SuppressLint

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeData
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenBatteryLowException
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import timber.log.Timber

import io.reactivex.Observable

/**
 * Constructor arguments are passed straight to AbstractBluetoothApi, with stopSensor and
 * bufferedCharacteristics swapped in order to match that constructor's parameters.
 */
internal open class BluetoothApiV14(
    bleClient: RxBleClient,
    lanterenSensor: LanterenSensor,
    stopSensor: Observable<Boolean>,
    bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
    writeObservable: Observable<WritableSensorData>
) : AbstractBluetoothApi(
    bleClient,
    lanterenSensor,
    bufferedCharacteristics,
    stopSensor,
    writeObservable
) {

    /**
     * All six sources run at once on the same connection. An error from any of them, such as the
     * disconnect error from enableMeasurementEnabledNotification, ends the whole merged stream.
     */
    override fun configureAndStartMeasurement(connection: RxBleConnection): Observable<AbstractData> =
        Observable.merge(
            listOf(
                enableIndicationForAllBufferedCharacteristics(connection),
                enableMeasurementEnabledNotification(connection),
                getWriteCurrentTimeInMillisObservable(connection),
                writeLanterenAttributes(
                    connection,
                    writeCharacteristicAndRepeatIfNotInTime(
                        connection,
                        LanterenCharacteristics.CURRENT_TIME_MS
                    ) {
                        // The payload is built inside a lambda, so the phone clock is read when
                        // the lambda is called, not when this observable is built.
                        CurrentTimeMs(
                            Date(),
                        ).bytes
                    }
                ),
                getSensorStoppedObservable(connection),
                writeValueToSensorObservable(connection)
            )
        ).doOnNext {
            // Runs on every item but only matters once. After the first item, getSensorState no
            // longer treats the next check as a first start, so a sensor that is not measuring
            // then goes through the battery and clock checks.
            lanterenSensor.isFirstConnect = false
        }

    override fun checkSensorState(connection: RxBleConnection): Observable<AbstractData> {
        // Wrapping the connection in just(...).flatMap builds the three reads only when the result
        // is subscribed.
        return Observable.just(connection).flatMap { rxBleConnection ->
            val measurementObservable: Observable<MeasurementEnabledData> =
                rxBleConnection.readCharacteristic(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
                    .map { MeasurementEnabledData(bytes = it) }
                    .toObservable()

            val batteryObservable: Observable<BatteryLevelDataNonBuffered> =
                rxBleConnection.readCharacteristic(Characteristics.BATTERY_LEVEL.uuid)
                    .map { BatteryLevel(it) }
                    .map { getBatteryLevelData(it) }
                    .toObservable()

            val currentTimeDate: Observable<CurrentTimeData> =
                rxBleConnection.readCharacteristic(LanterenCharacteristics.CURRENT_TIME.uuid)
                    .map { CurrentTimeData(bytes = it) }
                    .toObservable()

            // Each read emits a single value, so combineLatest emits exactly once, after all three
            // reads finish. A failed read fails the whole check instead.
            Observable.combineLatest(
                measurementObservable,
                batteryObservable,
                currentTimeDate
            ) { measurementData, batteryLevel, currentTimeData ->
                StartBluetoothV14Model(
                    measurementData,
                    batteryLevel,
                    currentTimeData,
                    lanterenSensor.isFirstConnect
                )
            }
            .map { model: StartBluetoothV14Model -> model.getSensorState() }
        }.map { sensorState: StartBluetoothV14Model.State ->
            when (sensorState) {
                // LOW_BATTERY becomes a LanterenBatteryLowException error in
                // handleBluetoothStatus, while ERROR and EMPTY_BATTERY still let the start go
                // ahead.
                StartBluetoothV14Model.State.LOW_BATTERY -> EnumMeasurementStatus.PAUSED_BATTERY_LOW
                StartBluetoothV14Model.State.EMPTY_BATTERY -> EnumMeasurementStatus.STOPPED_BATTERY_EMPTY
                StartBluetoothV14Model.State.READY_TO_START -> EnumMeasurementStatus.MEASURING
                StartBluetoothV14Model.State.ERROR -> EnumMeasurementStatus.STOPPED_ERROR
            }
        }.doOnNext { measurementStatusObservable.onNext(it) }
            .publish(::handleBluetoothStatus)
    }


    /**
     * Observable, which enables the [LanterenCharacteristics.MEASUREMENT_ENABLED] attribute notifications,
     * and fails with a [BleDisconnectedException] if the measurement is not enabled and no stop command is being handled.
     *
     * @param connection The connection the notifications have to be enabled.
     *
     * @return the observable to enable the notification.
     *
     * @see getEnableMeasurementNotificationObservable
     */
    @SuppressLint("RestrictedApi")
    private fun enableMeasurementEnabledNotification(
        connection: RxBleConnection
    ): Observable<out AbstractData> = getEnableMeasurementNotificationObservable(connection)
        .publish { measurementEnabledObservable ->
            Observable.merge(
                measurementEnabledObservable.filter { !checkMeasurementStatus(it.isMeasurementEnabled) }
                .compose { obs ->
                    obs
                        .flatMap {
                            // Replaces the notification with an error, which ends the stream and,
                            // through the merge in configureAndStartMeasurement, the whole
                            // measurement stream.
                            Observable.error<MeasurementEnabledData>(
                                BleDisconnectedException(
                                    lanterenSensor.sensorMac,
                                    -1
                                )
                            )
                        }
                },
                measurementEnabledObservable.filter { checkMeasurementStatus(it.isMeasurementEnabled) }
            )
        }

    /**
     * Helper method, which checks if the measurement is running or a stop command is being handled.
     * Used to decide whether the measurement enabled notifications end in a disconnect error.
     *  @param measurementEnabled The needed state as [Boolean].
     * */
    private fun checkMeasurementStatus(measurementEnabled: Boolean) = measurementEnabled||isHandlingStopCommand

    /**
     * Helper method, which handles actual bluetooth status.
     *  @param stateObservable The actual Bluetooth status
     * */
    private fun handleBluetoothStatus(stateObservable: Observable<EnumMeasurementStatus>): Observable<AbstractData> {

        /**
         * Passes on if the sensor is measuring or was stopped with an empty battery ([EnumMeasurementStatus.STOPPED_BATTERY_EMPTY]).
         * */
        val startObservable: Observable<out AbstractData> = stateObservable
            .filter { isReadyToStartOrWasEmpty(it) }
            .map { MeasurementEnabledData(isMeasurementEnabled = true) }

        // PAUSED_BATTERY_LOW items are replaced by a LanterenBatteryLowException error.
        val lowBatteryObservable: Observable<out AbstractData> = stateObservable
            .filter { it == EnumMeasurementStatus.PAUSED_BATTERY_LOW }
            .compose { it.flatMap { Observable.error<AbstractData>(LanterenBatteryLowException(lanterenSensor.sensorName)) } }

        // A battery drop since the previous check is taken as a possible sensor crash, so the
        // start goes ahead as if measurement were enabled.
        val errorObservable: Observable<out AbstractData> = stateObservable
            .filter { it == EnumMeasurementStatus.STOPPED_ERROR }
            .doOnNext {
                Timber.e("Potential sensor crash detected, but battery level is lowering now. Try to reconnect! ")
            }
            .map { MeasurementEnabledData(isMeasurementEnabled = true) }

        // handleBluetoothStatus is the selector passed to publish, so the three branches share one
        // subscription to the state stream and the characteristic reads run only once. Each status
        // matches exactly one branch.
        return Observable.merge(
            startObservable,
            lowBatteryObservable,
            errorObservable
        )
    }

    /**
     * STOPPED_BATTERY_EMPTY is let through here, unlike PAUSED_BATTERY_LOW, so a sensor whose
     * clock drifted more than 14 days is restarted.
     */
    private fun isReadyToStartOrWasEmpty(sensorState: EnumMeasurementStatus): Boolean {
        return sensorState == EnumMeasurementStatus.MEASURING || sensorState == EnumMeasurementStatus.STOPPED_BATTERY_EMPTY
    }


    /**
     * Data class of the current sensor state.
     */
    data class StartBluetoothV14Model(
        val measurementEnabledData: MeasurementEnabledData,
        val batteryLevelData: BatteryLevelDataNonBuffered,
        val currentTimeData: CurrentTimeData,
        val isFirstStart: Boolean
    ) {

        /**
         * Returns the actual sensor state. For that it checks if the sensor is still running.
         * @return The actual [State] of the sensor.
         */
        fun getSensorState(): State {
            // A running measurement or the first connection always counts as startable. The stored
            // battery level is reset so the next drop comparison starts fresh.
            return if (measurementEnabledData.isMeasurementEnabled || isFirstStart) {
                lastBatteryValue = Double.MIN_VALUE
                State.READY_TO_START
            } else {
                val batteryLevel = batteryLevelData.level
                // Levels at or below 30 are LOW_BATTERY no matter what the clock says, e.g. 25
                // stores 25 and returns LOW_BATTERY.
                if (batteryLevel <= 30) {
                    lastBatteryValue = batteryLevel
                    return State.LOW_BATTERY
                }
                // Takes the absolute difference, so a sensor clock more than 14 days ahead of or
                // behind the phone both give EMPTY_BATTERY.
                if (abs(CalendarUtil.getCurrentTimeInMillis() - currentTimeData.date.time) > TimeUnit.DAYS.toMillis(
                        14
                    )
                ) {
                    lastBatteryValue = Double.MIN_VALUE
                    return State.EMPTY_BATTERY
                }
                // Compares with the level saved by an earlier check of any instance. For example,
                // 50 stored and 45 now returns ERROR and resets; 55 now falls through.
                if (lastBatteryValue > batteryLevelData.level) {
                    lastBatteryValue = Double.MIN_VALUE
                    return State.ERROR
                }
                // A stopped sensor whose battery did not drop is reported as LOW_BATTERY, which
                // aborts the start. Its level is kept so the next check can spot a drop.
                lastBatteryValue = batteryLevelData.level
                State.LOW_BATTERY
            }
        }

        companion object {
            /**
             * Kept in the companion object, so one value is shared by all models and sensors and
             * lasts between checks. Double.MIN_VALUE here means no level is stored.
             */
            var lastBatteryValue = Double.MIN_VALUE
        }

        /**
         * Each State maps to exactly one EnumMeasurementStatus in checkSensorState.
         */
        enum class State {
            LOW_BATTERY,
            EMPTY_BATTERY,
            READY_TO_START,
            ERROR
        }
    }
}
