/*
 * Checks a sensor's start state on connect, decides whether measurement may run, and then starts
 * the streams that keep it running. checkSensorState reads three characteristics once and pushes
 * the measurement status to measurementStatusObservable. It then sends the combined model down one
 * of several branches, which either emit MeasurementEnabledData or fail with a sensor-specific
 * exception. configureAndStartMeasurement merges the inherited setup, write and stop streams. Any
 * item from those streams clears lanterenSensor.isFirstConnect, so the first-start shortcut only
 * holds until the start sequence has produced something.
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
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.data.MeasurementStatusData
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenBatteryLowException
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenSensorNotConnectableException
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import timber.log.Timber
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function3
import java.util.Date

/**
 * The Bluetooth connection for BTLE sensors with API v1.5
 */
class BluetoothApiV15(
	bleClient: RxBleClient,
	lanterenSensor: LanterenSensor,
	stopSensor: Observable<Boolean>,
	bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
	writeObservable: Observable<WritableSensorData>)
	: AbstractBluetoothApi(bleClient, lanterenSensor, bufferedCharacteristics, stopSensor, writeObservable) {

	/**
	 * Observable.just yields one connection, so one start-state read happens. publish shares that
	 * single model between the started and stopped filters, so the characteristics are not read
	 * again for each branch.
	 */
	override fun checkSensorState(connection: RxBleConnection): Observable<AbstractData> {
		return Observable.just(connection)
			.flatMap { readStartState(it) }
			.doOnNext { measurementStatusObservable.onNext(it.measurementStatus) }
			.publish { handleBluetoothStatus(it) }
	}

	private fun readStartState(connection: RxBleConnection): Observable<StartBluetoothV15Model> {
		// Each read emits once, so combineLatest emits one model after all three reads succeed. A
		// failed read errors the whole stream. Battery level is converted through
		// getBatteryLevelData to a Double before being combined.
		return Observable.combineLatest(
			connection.readCharacteristic(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
				.map { bytes -> MeasurementEnabledData(bytes = bytes) }
				.toObservable(),
			connection.readCharacteristic(LanterenCharacteristics.MEASUREMENT_STATUS.uuid)
				.map { bytes -> MeasurementStatusData(bytes = bytes) }
				.toObservable(),
			connection.readCharacteristic(Characteristics.BATTERY_LEVEL.uuid)
				.map { bytes -> BatteryLevel(bytes) }
				.map { batteryLevel -> getBatteryLevelData(batteryLevel) }
				.toObservable(),
			Function3 { measurementEnabledData: MeasurementEnabledData, measurementStatusData: MeasurementStatusData, batteryLevelData: BatteryLevelDataNonBuffered ->
				StartBluetoothV15Model(
					measurementStatusData.status,
					measurementEnabledData.isMeasurementEnabled,
					lanterenSensor.isFirstConnect,
					batteryLevelData.level
				)
			}
		)
	}

	override fun configureAndStartMeasurement(
		connection: RxBleConnection
	): Observable<AbstractData> {
		// merge subscribes to all six streams together, and an error from any of them terminates
		// the combined stream. The current-time characteristic is written through
		// writeCharacteristicAndRepeatIfNotInTime, with a fresh Date taken in each call of the
		// lambda.
		return Observable.merge(
			listOf(
				enableIndicationForAllBufferedCharacteristics(connection),
				enableMeasurementEnabledNotification(connection),
				getWriteCurrentTimeInMillisObservable(connection),
				writeLanterenAttributes(
					connection,
					writeCharacteristicAndRepeatIfNotInTime(
						connection,
						LanterenCharacteristics.CURRENT_TIME_MS
					) { CurrentTimeMs(Date()).getBytes() }
				),
				getSensorStoppedObservable(connection),
				writeValueToSensorObservable(connection)
			)
		).doOnNext { lanterenSensor.isFirstConnect = false }
	}

	@SuppressLint("RestrictedApi")
	private fun enableMeasurementEnabledNotification(connection: RxBleConnection): Observable<out AbstractData> {
		// publish shares one notification subscription between the enabled and not-enabled filters
		// in handleMeasurementEnabled.
		return getEnableMeasurementNotificationObservable(connection)
			.publish { this.handleMeasurementEnabled(it) }
	}

	/**
	 * A notification reporting measurement disabled ends the stream with an error, which
	 * terminates the merge in configureAndStartMeasurement. Enabled notifications pass through
	 * unchanged.
	 */
	private fun handleMeasurementEnabled(shared: Observable<MeasurementEnabledData>): ObservableSource<MeasurementEnabledData> {
		val ifNotEnabled = shared
			.filter { it.isMeasurementEnabled.not() }
			.compose { disconnectedIfNotEnabled(it) }
		val ifIsEnabled = shared
			.filter { it.isMeasurementEnabled }
		return Observable.merge(ifNotEnabled, ifIsEnabled)
	}

	private fun disconnectedIfNotEnabled(observable : Observable<MeasurementEnabledData>): ObservableSource<MeasurementEnabledData> {
		// The error carries the sensor MAC, and the first disabled notification is enough to end
		// the stream.
		return observable
			.flatMap { Observable.error<MeasurementEnabledData>(BleDisconnectedException(lanterenSensor.sensorMac, -1)) }

	}

	private fun handleBluetoothStatus(stateObservable: Observable<StartBluetoothV15Model>): Observable<AbstractData> {

		// The two filters are complementary, so each model goes to exactly one branch. For
		// example, enabled=false with isFirstStart=true is still treated as started, while
		// enabled=false with isFirstStart=false goes to the stopped handling.
		val shouldBestarted = stateObservable
			.filter { it.isMeasurementEnabled || it.isFirstStart }
			.map { MeasurementEnabledData(isMeasurementEnabled = true) }

		val shouldBeStopped = stateObservable
			.filter { it.isMeasurementEnabled.not() && it.isFirstStart.not() }
			.publish { handleStoppedStates(it) }

		return Observable.merge(shouldBestarted, shouldBeStopped)
	}

	/**
	 * The four status filters are disjoint. A status matched by none of them emits nothing, so the
	 * stream completes without an item.
	 */
	private fun handleStoppedStates(model: Observable<StartBluetoothV15Model>): ObservableSource<AbstractData> {
		// Only recoverable statuses reach the battery check, which either restarts the measurement
		// or raises a battery-low error.
		val sensorIsStoppedButRecoverable = model
			.filter { it.sensorIsStoppedButRecoverable() }
			.doOnNext { Timber.e("Sensor $lanterenSensor stopped but is recoverable. Status: ${it.measurementStatus.name}") }
			.publish { handleBatteryStates(it) }

		val batteryIsLowButCharging = model
			.filter { it.measurementStatus == EnumMeasurementStatus.PAUSED_BATTERY_LOW }
			.compose { batteryLowError(it) }

		val sensorIsNotConnectable = model
			.filter { it.measurementStatus == EnumMeasurementStatus.STOPPED_STORAGE_FULL }
			.doOnNext { Timber.e("Sensor $lanterenSensor stopped but is not recoverable. Status: ${it.measurementStatus.name}") }
			.compose { notConnectableError(it) }

		val sensorIsNotStoppedByException = model
			.filter { it.measurementStatus == EnumMeasurementStatus.STOPPED_USER_BLE }
			.doOnNext { Timber.e("Sensor $lanterenSensor was stopped via BLE") }
			.map { MeasurementEnabledData(isMeasurementEnabled = false) }

		return Observable.merge(
			sensorIsStoppedButRecoverable,
			batteryIsLowButCharging,
			sensorIsNotConnectable,
			sensorIsNotStoppedByException
		)
	}

	private fun handleBatteryStates(model: Observable<StartBluetoothV15Model>): ObservableSource<AbstractData> {
		// Threshold is 30 on the level from getBatteryLevelData; 29.9 gives
		// LanterenBatteryLowException, 30.0 restarts the measurement.
		val batteryIsLow = model
			.filter { it.batteryLevel < 30 }
			.compose { batteryLowError(it) }

		// A NaN level passes neither filter, because both comparisons are false, so it emits
		// nothing.
		val batteryIsOk = model
			.filter { it.batteryLevel >= 30 }
			.map { MeasurementEnabledData(isMeasurementEnabled = true) }

		return Observable.merge(batteryIsLow, batteryIsOk)
	}

	private fun batteryLowError(observable : Observable<StartBluetoothV15Model>) : ObservableSource<AbstractData> {
		// Each model maps to an error carrying the sensor name, so the first one terminates the
		// stream.
		return observable
			.flatMap { Observable.error<AbstractData>(LanterenBatteryLowException(lanterenSensor.sensorName)) }
	}

	private fun notConnectableError(observable: Observable<StartBluetoothV15Model>): ObservableSource<AbstractData> {
		// Same pattern as batteryLowError, but raising LanterenSensorNotConnectableException.
		return observable
			.flatMap { Observable.error<AbstractData>(LanterenSensorNotConnectableException(lanterenSensor.sensorName)) }
	}


	/**
	 * isFirstStart is taken from lanterenSensor.isFirstConnect at read time.
	 */
	data class StartBluetoothV15Model(
		val measurementStatus: EnumMeasurementStatus,
		val isMeasurementEnabled: Boolean,
		val isFirstStart: Boolean,
		val batteryLevel: Double
	) {
		/**
		 * These six statuses count as recoverable. STOPPED_STORAGE_FULL, STOPPED_USER_BLE and
		 * PAUSED_BATTERY_LOW are not in the list and are handled by their own branches in
		 * handleStoppedStates.
		 */
		fun sensorIsStoppedButRecoverable(): Boolean {

			return measurementStatus == EnumMeasurementStatus.STOPPED_BATTERY_EMPTY ||
				measurementStatus == EnumMeasurementStatus.STOPPED_DURATION_REACHED ||
				measurementStatus == EnumMeasurementStatus.STOPPED_USER_USB ||
				measurementStatus == EnumMeasurementStatus.STOPPED_ERROR ||
				measurementStatus == EnumMeasurementStatus.STOPPED_EMPTY ||
				measurementStatus == EnumMeasurementStatus.INVALID
		}
	}
}
