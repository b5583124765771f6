/*
 * Connects over Bluetooth Low Energy to every connectable sensor in the repository and routes each
 * received characteristic value to algorithms and to Unisens storage. establishBluetoothConnection
 * builds, for each sensor, a firmware-specific IBluetoothApi, a BehaviorSubject of
 * ConnectionStateModel, a last-written-data map and subscriptions for connection and measurement
 * status. The connection subscription sends values to processData and failures to handleError,
 * which disposes that sensor's subscriptions and usually asks the service for a delayed rescan;
 * rescanDevice asks for a delayed connect once a scan finds the sensor. Stopping is coordinated
 * through stopSensorsSubject and sensorsToStop and finishes as sensors report
 * MeasurementEnabledData. All maps are mutable state keyed by LanterenSensor, so lookups depend on
 * its equality.
 */
package com.lanteren.xs.android.core.bluetooth.controller

import android.widget.Toast

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.apiclient.data.model.DataSource
import com.lanteren.xs.android.apiclient.data.model.DataType
import com.lanteren.xs.android.apiclient.data.model.Field
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.api.BluetoothApiV12
import com.lanteren.xs.android.core.bluetooth.api.BluetoothApiV14
import com.lanteren.xs.android.core.bluetooth.api.BluetoothApiV15
import com.lanteren.xs.android.core.bluetooth.api.IBluetoothApi
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.contract.BluetoothContract
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.data.SaveEnergyData
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenBatteryLowException
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenNotMatchingApiException
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenSensorNotConnectableException
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.model.batteryLevel
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.bluetooth.util.LanterenDataPointCreator
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.sensors.logging.UnisensDataType
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.AbstractMap
import java.util.HashSet
import java.util.Locale
import java.util.Optional
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class BluetoothController @JvmOverloads constructor(
    private val service: BluetoothContract.Service,
    private val bleClient: RxBleClient,
    private val algorithmRepository: AlgorithmRepository = AlgorithmRepository(),
    private val sensorRepository: LanterenSensorRepository = LanterenSensorRepository()
) : BluetoothContract.Controller, KoinComponent {

    /**
     * Every value is stored as a BehaviorSubject, which is what makes the Subject casts in
     * emitState and handleError succeed and lets blockingFirst return the current state at once.
     */
    private val connectionObservables: HashMap<LanterenSensor, Observable<ConnectionStateModel>> = hashMapOf()
    /**
     * The same mutable map instance is emitted again after each change, so subscribers receive the
     * live map rather than a snapshot.
     */
    private val connectionStateObservable: Subject<Map<LanterenSensor, Observable<ConnectionStateModel>>> =
        BehaviorSubject.createDefault(connectionObservables)
    /**
     * Makes establishBluetoothConnection run once per start; reconnectToSensor and rescanDevice do
     * nothing while it is false.
     */
    private var isStarted: Boolean = false
    /**
     * Used only for logging in handleError; reset to zero whenever a MeasurementEnabledData value
     * arrives.
     */
    private var disconnectCount: Int = 0
    private var errorCount: Int = 0
    /**
     * Given to every API instance; true while a stop is pending. processData reads it with
     * blockingFirst, which returns at once because the subject starts with false.
     */
    private val stopSensorsSubject: Subject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Shared by every API; a PublishSubject does not replay, so a write pushed before an API
     * subscribes is not delivered to it.
     */
    private val writeValueSubject: Subject<WritableSensorData> = PublishSubject.create()
    /**
     * Resolved lazily through Koin on first access.
     */
    private val algorithmContainer: AlgorithmContainer by inject()
    private val disposableConnectMap = hashMapOf<LanterenSensor, Disposable>()
    private val disposableRescanMap = hashMapOf<LanterenSensor, Disposable>()
    private val disposableMeasurementStatusMap = hashMapOf<LanterenSensor, Disposable>()
    /**
     * Per sensor, the newest data for each characteristic UUID; used both for duplicate detection
     * and as the content of ConnectedState.
     */
    private val lastWrittenDataMap = hashMapOf<LanterenSensor, HashMap<UUID, AbstractData>>()
    /**
     * Values that writeDataToUnisens refused, kept until writeBufferedDataToUnisens retries them.
     */
    private val bufferedDataPoints = hashMapOf<LanterenSensor, MutableList<AbstractData>>()
    /**
     * Sensors still expected to report MeasurementEnabledData during a stop.
     */
    private val sensorsToStop = hashSetOf<LanterenSensor>()
    private val lanterenApis = hashMapOf<LanterenSensor, IBluetoothApi>()

    /**
     * Precondition: the sensor's inner map must already exist (it is created in
     * establishBluetoothConnection), otherwise the !! throws. A newer value for the same UUID
     * replaces the older one.
     */
    private fun addToLastWrittenData(lanterenSensor: LanterenSensor, abstractData: AbstractData) {
        lastWrittenDataMap[lanterenSensor]!![abstractData.characteristic.uuid] = abstractData
    }

    /**
     * Disposes, then clears the subscription maps, APIs and pending stops; lastWrittenDataMap and
     * bufferedDataPoints are kept. Pending intents are cancelled for every stored sensor, not only
     * for connected ones.
     */
    private fun disposeAllDisposables() {
        Observable.fromIterable(disposableConnectMap.values).blockingForEach { it.dispose() }
        Observable.fromIterable(disposableRescanMap.values).blockingForEach { it.dispose() }
        Observable.fromIterable(disposableMeasurementStatusMap.values).blockingForEach { it.dispose() }
        connectionObservables.clear()
        disposableConnectMap.clear()
        disposableRescanMap.clear()
        disposableMeasurementStatusMap.clear()
        lanterenApis.clear()
        sensorsToStop.clear()
        sensorRepository
            .queryForAll().map { it.sensorMac }
            .forEach { service.cancelPendingIntentsForSensor(it) }
    }

    /**
     * Filtering the entry sets acts as a lookup by key, so at most one disposable per map is
     * disposed.
     */
    private fun disposeSensorRelatedDisposables(sensor: LanterenSensor) {
        Observable.fromIterable(disposableConnectMap.entries)
            .filter { entry -> entry.key == sensor }
            .map { mutableEntry -> mutableEntry.value }
            .blockingForEach { disposable -> disposable.dispose() }
        Observable.fromIterable(disposableRescanMap.entries)
            .filter { entry -> entry.key == sensor }
            .map { mutableEntry -> mutableEntry.value }
            .blockingForEach { disposable -> disposable.dispose() }
        disposableMeasurementStatusMap.remove(sensor)
        disposableConnectMap.remove(sensor)
        disposableRescanMap.remove(sensor)
        service.cancelPendingIntentsForSensor(sensor.sensorMac)
    }

    /**
     * If the sensor has no subject in connectionObservables, the null cannot be cast to a non-null
     * Subject and this throws.
     */
    @Suppress("UNCHECKED_CAST")
    private fun emitState(lanterenSensor: LanterenSensor, stateModel: ConnectionStateModel) {
        (connectionObservables.get(lanterenSensor) as Subject<ConnectionStateModel>).onNext(stateModel)
    }

    /**
     * Example: firmware "1.14.2" gives 14 and V14; "1.15.0" or "1.20" gives V15; "1.13", "1.12" or
     * an unparsable string gives 12 or 13 and so V12.
     */
    private fun getBluetoothApiForSensor(lanterenSensor: LanterenSensor): IBluetoothApi {
        val firmwareVersion = getFirmwareVersion(lanterenSensor)
        Timber.d("Sensor Firmware version: $firmwareVersion")
        return when {
            firmwareVersion == 14 ->
                BluetoothApiV14(
                    bleClient,
                    lanterenSensor,
                    stopSensorsSubject,
                    getBufferedCharacteristics(lanterenSensor),
                    writeValueSubject
                )
            firmwareVersion >= 15 ->
                BluetoothApiV15(
                    bleClient,
                    lanterenSensor,
                    stopSensorsSubject,
                    getBufferedCharacteristics(lanterenSensor),
                    writeValueSubject
                )
            else ->
                BluetoothApiV12(
                    bleClient,
                    lanterenSensor,
                    stopSensorsSubject,
                    getBufferedCharacteristics(lanterenSensor),
                    writeValueSubject
                )
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getBufferedCharacteristics(
        lanterenSensor: LanterenSensor
    ): HashSet<BufferedCharacteristic<out AbstractAttribute, out AbstractData>> {

        // Gathers the characteristic UUIDs of every algorithm that uses this sensor, maps them to
        // characteristic objects and removes repeats.
        val necessaryCharacteristics = Observable.fromIterable(algorithmRepository.queryForAllAlgorithmsWithSensor(lanterenSensor))
            .flatMapIterable { algorithm: Algorithm -> algorithm.characteristics }
            .map { characteristicUUID -> LanterenCharacteristics.lookup(characteristicUUID) }
            .distinct()

        // Drops the buffered battery level and keeps only BufferedCharacteristic instances; the
        // unchecked cast is needed because ofType cannot keep the generic parameters.
        return HashSet(
            necessaryCharacteristics
                .filter { it != LanterenCharacteristics.BATTERY_LEVEL_BUFFERED }
                .ofType(BufferedCharacteristic::class.java)
                .toList()
                .blockingGet() as List<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>
        )
    }

    /**
     * Returns the second dot-separated component. Example: "1.15.3" gives 15; "2" fails on index 1
     * and a null value fails on assignment, and both fall back to 12.
     */
    private fun getFirmwareVersion(lanterenSensor: LanterenSensor): Int {
        return try {
            val firmwareVersion: String = lanterenSensor.firmwareVersion
            firmwareVersion.split(".")[1].toInt()
        } catch (e: Exception) {
            Timber.e(e, "firmwareVersion not parsable or null!")
            12
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleError(lanterenSensor: LanterenSensor, throwable: Throwable) {
        Timber.w("handleError Executed")
        Timber.e(throwable)
        disposeSensorRelatedDisposables(lanterenSensor)
        val uuidAbstractDataHashMap: HashMap<UUID, AbstractData> =
            (connectionObservables.get(lanterenSensor) as Subject<ConnectionStateModel>).blockingFirst().uuidAbstractDataHashMap
        when {
            throwable is BleDisconnectedException || throwable is BleGattException -> {
                disconnectCount++
                if (disconnectCount > 10)
                    Timber.i("More than 10 times disconnected shouldn't happen after sensor is in range, disconnect count: $disconnectCount")
                emitState(
                    lanterenSensor = lanterenSensor,
                    stateModel = ConnectionStateModel.DisconnectedState(uuidAbstractDataHashMap)
                )
                service.delayedRescanOfSensor(lanterenSensor.sensorMac)
            }
            // The exception carries the firmware the sensor reported; storing it before updateApi
            // makes getBluetoothApiForSensor choose the matching API for the next connection.
            throwable is LanterenNotMatchingApiException -> {
                lanterenSensor.firmwareVersion = throwable.firmware
                emitState(
                    lanterenSensor = lanterenSensor,
                    stateModel = ConnectionStateModel.DisconnectedState(uuidAbstractDataHashMap)
                )
                updateApi(lanterenSensor)
                service.delayedRescanOfSensor(lanterenSensor.sensorMac)
            }
            // Passes the flag pair (false, true), the reverse of the not-connectable case below,
            // and still schedules a rescan.
            throwable is LanterenBatteryLowException -> {
                emitState(
                    lanterenSensor = lanterenSensor,
                    stateModel = ConnectionStateModel.DisconnectedState(false, true)
                )
                service.delayedRescanOfSensor(lanterenSensor.sensorMac)
            }
            // The only branch without a rescan; shouldConnect is set to false here and saved by
            // the update at the end of the method.
            throwable is LanterenSensorNotConnectableException -> {
                emitState(
                    lanterenSensor = lanterenSensor,
                    stateModel = ConnectionStateModel.DisconnectedState(true, false)
                )
                lanterenSensor.setShouldConnect(false)
            }
            else -> {
                errorCount++
                if (errorCount < 10) {
                    Timber.i("Throwable shouldn't happen, error count: $errorCount")
                } else {
                    Timber.e("Sensor $lanterenSensor is in a erroneous status and can't recover from it")
                }
                emitState(
                    lanterenSensor = lanterenSensor,
                    stateModel = ConnectionStateModel.DisconnectedState()
                )
                service.delayedRescanOfSensor(lanterenSensor.sensorMac)
            }
        }
        sensorRepository.updateSensor(lanterenSensor)
    }

    /**
     * Called only while a stop is pending. The sensor leaves the pending set whatever the value;
     * only if measurement is disabled is it marked not connectable and its subscriptions disposed.
     * When the pending set becomes empty, the stop flag is reset and the toast reports success
     * only if no connectable sensor is left.
     */
    private fun handleStop(lanterenSensor: LanterenSensor, abstractData: MeasurementEnabledData) {
        sensorsToStop.remove(lanterenSensor)
        if (!abstractData.isMeasurementEnabled) {
            setLanterenSensorNotConnectable(lanterenSensor)
            disposeSensorRelatedDisposables(lanterenSensor)
        }
        if (sensorsToStop.isEmpty()) {
            stopSensorsSubject.onNext(false)

            if (sensorRepository.queryForAllConnectable().isEmpty())
                lanterenXS.getInstance().showToast("Stopped all sensors", Toast.LENGTH_LONG)
            else {
                lanterenXS.getInstance().showToast("Couldn't stop all sensors", Toast.LENGTH_LONG)
                Timber.e("Can't stop sensors, couldn't write MEASUREMENT_ENABLED")
            }
        }
    }

    /**
     * Everything except SaveEnergyData and MeasurementEnabledData is treated as buffered.
     */
    private fun isBufferedAttribute(abstractData: AbstractData): Boolean {
        return abstractData !is SaveEnergyData &&
            abstractData !is MeasurementEnabledData
    }

    /**
     * publish splits the single value into two branches and exactly one of them emits, so
     * blockingFirst gets a single boolean. Example: a buffered value with sampleTime 1000 whose
     * UUID was last stored with sampleTime 1000 gives true; stored 900 gives false.
     */
    private fun isDuplicateEntry(
        lanterenSensor: LanterenSensor,
        abstractData: AbstractData
    ): Boolean {
        // Only buffered attributes are compared with the last written sample, all others count as new
        return Observable.just(abstractData)
            .publish { dataObservable ->
                dataObservable
                    .filter { isBufferedAttribute(it) }
                    .map { lastWrittenDataMap[lanterenSensor] }
                    .map { map ->
                        Optional.ofNullable(map[abstractData.characteristic.uuid])
                    }
                    .map { optional ->
                        optional.isPresent &&
                            abstractData.sampleTime == optional.get().sampleTime
                    }
                    .let { bufferedMatches ->
                        Observable.merge(
                            bufferedMatches,
                            dataObservable.filter { !isBufferedAttribute(it) }.map { false }
                        )
                    }
            }.blockingFirst()
    }

    /**
     * Logs a status only when it differs from the one stored on the sensor; Short.MIN_VALUE means
     * nothing stored yet, so the first status is always logged. Example: sensor name "Lanteren
     * Move 4" gives the log name "move_4_measurementStatus".
     */
    private fun logMeasurementStatus(sensor: LanterenSensor): Disposable {
        // Requires the API to be registered first, as establishBluetoothConnection and updateApi
        // do before calling this.
        val api = lanterenApis[sensor]!!
        return api.getMeasurementStatusObservable()
            .subscribe {
                if (Short.MIN_VALUE == sensor.lastMeasurementStatus ||
                    EnumMeasurementStatus.getByValue(sensor.lastMeasurementStatus) != it
                ) {
                    UnisensLogger.appendValue(
                        UnisensLogger.getValueLog(
                            "${
                            sensor.sensorName.lowercase(
                                Locale.getDefault()
                            )
                                .replace("lanteren ", "")
                                .replace(
                                    " ",
                                    "_"
                                )
                            }_measurementStatus",
                            arrayOf("measurementStatus"),
                            UnisensDataType.INT16
                        ),
                        it.value.toShort()
                    )
                    // Persisting the status keeps the change check correct for later emissions.
                    sensor.lastMeasurementStatus = it.value
                    sensorRepository.updateSensor(sensor)
                }
            }
    }

    /**
     * Order: update state for special types, feed algorithms, save, schedule a delayed force
     * reconnect, then finish a pending stop. Battery values return before all of this.
     */
    private fun processData(lanterenSensor: LanterenSensor, abstractData: AbstractData) {
        // Logs the delay between sample time and arrival time for each characteristic.
        Timber.e("${abstractData.characteristic.name} ${abstractData.getArivalTime() - abstractData.getSampleTime()}")
        val model = connectionObservables[lanterenSensor]!!.blockingFirst()
        when {
            // Non-buffered battery values only update the state, and only when the level changed
            // (80 then 80 emits nothing); they never reach algorithms or saveData.
            abstractData is BatteryLevelDataNonBuffered -> {
                if (model.batteryLevel != abstractData.level) {
                    addToLastWrittenData(lanterenSensor, abstractData)
                    emitState(
                        lanterenSensor = lanterenSensor,
                        stateModel = ConnectionStateModel.ConnectedState(
                            lastWrittenDataMap[lanterenSensor]!!
                        )
                    )
                }
                return
            }
            // An enabled-measurement report marks the sensor connected, and any report resets both
            // error counters; the value then continues to the algorithms and saveData.
            abstractData is MeasurementEnabledData -> {
                if (abstractData.isMeasurementEnabled) {
                    emitState(
                        lanterenSensor = lanterenSensor,
                        stateModel = ConnectionStateModel.ConnectedState(model.uuidAbstractDataHashMap)
                    )
                }
                errorCount = 0
                disconnectCount = 0
            }
        }

        // Hand new samples to every algorithm that needs this characteristic
        Observable.just(Optional.ofNullable(algorithmContainer.getAlgorithms(lanterenSensor)))
            .filter { it.isPresent }
            .flatMapIterable { it.get() }
            .filter { !isDuplicateEntry(lanterenSensor, abstractData) }
            .filter { algorithm -> algorithm.necessaryAttributes().contains(abstractData.characteristic) }
            .blockingForEach { algorithm -> algorithm.putData(abstractData) }

        // saveData runs after the algorithms, so the duplicate check above still compares against
        // the previously stored value.
        saveData(lanterenSensor, abstractData)
        service.delayedForceReconnect(lanterenSensor.sensorMac)
        // The stop is handled only once the value has been saved and only while a stop is pending.
        if (stopSensorsSubject.blockingFirst() && abstractData is MeasurementEnabledData) {
            handleStop(lanterenSensor, abstractData)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun saveData(lanterenSensor: LanterenSensor, abstractData: AbstractData) {
        if (!isDuplicateEntry(lanterenSensor, abstractData)) {
            val dataSource = DataSource(
                lanterenSensor.sensorName.lowercase(Locale.getDefault())
                    .replace("lanteren ", "")
                    .replace(" ", "_"), DataSource.EnumDataSourceType.SENSOR
            )
            val dataPoint = LanterenDataPointCreator.createDataPoint(abstractData)
                .setDataSource(dataSource)
                .setTimestamp(abstractData.sampleTime)
            // INTERNAL points are remembered for duplicate detection but never written to Unisens
            // and emit no state.
            if (dataPoint.dataType == INTERNAL) {
                addToLastWrittenData(lanterenSensor, abstractData)
                return
            }
            // Only a successful write updates lastWrittenDataMap and emits ConnectedState; the
            // safe call skips the emission when the sensor has no subject.
            if (service.writeDataToUnisens(dataPoint)) {
                addToLastWrittenData(lanterenSensor, abstractData)
                (connectionObservables[lanterenSensor] as Subject<ConnectionStateModel>?)?.onNext(
                    ConnectionStateModel.ConnectedState(
                        lastWrittenDataMap[lanterenSensor]!!
                    )
                )
            } else {
                Timber.e(IllegalStateException())
                // Refused values are queued per sensor and go through the duplicate check again
                // when retried.
                bufferedDataPoints.getOrPut(lanterenSensor) { mutableListOf() }.add(abstractData)
            }
        }
    }

    /**
     * Removing the subject and emitting the map drops the sensor from what subscribers of
     * getConnectionStateObservable see.
     */
    private fun setLanterenSensorNotConnectable(lanterenSensor: LanterenSensor) {
        lanterenSensor.setShouldConnect(false)
        sensorRepository.updateSensor(lanterenSensor)
        connectionObservables.remove(lanterenSensor)
        connectionStateObservable.onNext(connectionObservables)
    }

    /**
     * Replaces the API and the measurement-status subscription bound to it; the connection itself
     * is not resubscribed here, and handleError follows this call with a delayed rescan.
     */
    private fun updateApi(lanterenSensor: LanterenSensor) {
        disposableMeasurementStatusMap[lanterenSensor]?.dispose()
        disposableMeasurementStatusMap.remove(lanterenSensor)
        lanterenApis.remove(lanterenSensor)
        lanterenApis[lanterenSensor] = getBluetoothApiForSensor(lanterenSensor)
        disposableMeasurementStatusMap[lanterenSensor] = logMeasurementStatus(lanterenSensor)
    }

    /**
     * Requires an API in lanterenApis; the caller must store the returned subscription so it can
     * be disposed later.
     */
    fun connectToSensor(lanterenSensor: LanterenSensor): Disposable {
        val api = lanterenApis[lanterenSensor]!!
        return api.connectToSensor()
            .subscribe(
                { processData(lanterenSensor, it) },
                { handleError(lanterenSensor, it) }
            )
    }

    /**
     * Per sensor, the API must exist before logMeasurementStatus and connectToSensor read it, and
     * the subject and last-written map before data reaches processData. The map is emitted once
     * after the loop; an exception stops the remaining sensors but isStarted is still set.
     */
    override fun establishBluetoothConnection() {
        if (!isStarted) {
            try {
                Observable.fromIterable(sensorRepository.queryForAllConnectable())
                    .blockingForEach { sensor ->
                        lanterenApis[sensor] = getBluetoothApiForSensor(sensor)
                        connectionObservables[sensor] = BehaviorSubject.createDefault(ConnectionStateModel.DisconnectedState())
                        lastWrittenDataMap[sensor] = hashMapOf()
                        disposableMeasurementStatusMap[sensor] = logMeasurementStatus(sensor)
                        disposableConnectMap[sensor] = connectToSensor(sensor)
                    }
                connectionStateObservable.onNext(connectionObservables)
            } catch (e: Exception) {
                Timber.e(e)
            }
            isStarted = true
        }
    }

    /**
     * Emits the disconnected state before disposing, then leaves reconnecting to the delayed
     * rescan.
     */
    override fun forceReconnect(sensorMac: String) {
        val sensorByMacAddress = sensorRepository.getSensorByMacAddress(sensorMac)
        if (sensorByMacAddress != null) {
            emitState(
                lanterenSensor = sensorByMacAddress,
                stateModel = ConnectionStateModel.DisconnectedState()
            )
            disposeSensorRelatedDisposables(sensorByMacAddress)
            service.delayedRescanOfSensor(sensorByMacAddress.sensorMac)
        } else {
            Timber.e("No Sensor for MAC!")
        }
    }

    /**
     * The previous connect disposable is disposed before it is replaced in the map.
     */
    override fun reconnectToSensor(mac: String) {
        // let returns the new subscription from connectToSensor and also stores it under the same
        // sensor.
        if (isStarted) {
            val sensorByMacAddress = sensorRepository.getSensorByMacAddress(mac)
            if (sensorByMacAddress != null)
                disposableConnectMap[sensorByMacAddress]
                    .let { it?.dispose(); connectToSensor(sensorByMacAddress) }
                    .also { disposableConnectMap[sensorByMacAddress] = it }
            else
                Timber.e("No Sensor for MAC!")
        }
    }

    /**
     * Scans only for this MAC in low-latency mode. The first match completes the chain and asks
     * for a delayed connect; 30 seconds without a match raises a timeout, which schedules another
     * delayed rescan.
     */
    override fun rescanDevice(sensorMac: String) {
        if (isStarted) {
            Timber.d("Try to rescan sensor")
            val sensorByMacAddress = sensorRepository.getSensorByMacAddress(sensorMac)
            if (sensorByMacAddress != null) {
                val scanSettings: ScanSettings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .build()
                val scanFilter: ScanFilter = ScanFilter.Builder()
                    .setDeviceAddress(sensorMac)
                    .build()

                disposableRescanMap[sensorByMacAddress] = bleClient.scanBleDevices(scanSettings, scanFilter)
                    .timeout(30, TimeUnit.SECONDS)
                    .firstElement()
                    .ignoreElement()
                    .doOnComplete { Timber.e("completed") }
                    .subscribe(
                        {
                            Timber.e("Sensor is in range. Try to reconnect.")
                            // Disposes the stored scan subscription from inside its own callback
                            // once the outcome is known.
                            disposableRescanMap[sensorByMacAddress]?.dispose()
                            service.delayedConnectToSensor(sensorMac)
                        },
                        {
                            Timber.e("Sensor not in range and therefore can't connect. Retry!")
                            disposableRescanMap[sensorByMacAddress]?.dispose()
                            service.delayedRescanOfSensor(sensorMac)
                        }
                    )
            } else {
                Timber.e("No Sensor for MAC!")
            }
        }
    }

    /**
     * The flag is set before collecting so processData already routes MeasurementEnabledData to
     * handleStop. Only live connections become pending. Example: three connections with one
     * disposed gives a map of 2, smaller than 3, so the failure toast appears and two sensors are
     * pending.
     */
    override fun stopAllSensors() {
        stopSensorsSubject.onNext(true)
        val map = Observable.fromIterable(disposableConnectMap.entries)
            .filter { !it.value.isDisposed }
            .toMap(
                { it.key },
                { it.value }
            )
            .blockingGet()
        if (map.size < disposableConnectMap.size) {
            lanterenXS.getInstance().showToast("Couldn't stop all sensors", Toast.LENGTH_LONG)
            Timber.e("Can't stop sensors, couldn't write MEASUREMENT_ENABLED")
        }
        sensorsToStop.addAll(map.keys)
    }

    /**
     * Does nothing unless started; afterwards establishBluetoothConnection can run again.
     */
    override fun terminateBluetoothConnection() {
        if (isStarted) {
            disposeAllDisposables()
            isStarted = false
        }
    }

    /**
     * Copies the map and clears the original before resaving, so values that fail again are queued
     * in the cleared original rather than in the copy being iterated.
     */
    override fun writeBufferedDataToUnisens() {
        Observable.just(bufferedDataPoints)
            .map { HashMap(it) }
            .doOnNext { bufferedDataPoints.clear() }
            .flatMapIterable { it.entries }
            .flatMap { entry -> Observable.fromIterable(entry.value).map { AbstractMap.SimpleEntry(entry.key, it) } }
            .blockingForEach { saveData(it.key, it.value) }
    }

    /**
     * Every API subscribed to writeValueSubject receives the write.
     */
    override fun writeLanterenAttributeToSensor(readWriteAttribute: WritableSensorData) {
        writeValueSubject.onNext(readWriteAttribute)
    }

    /**
     * Being a BehaviorSubject, a new subscriber immediately gets the current sensor map.
     */
    override fun getConnectionStateObservable(): Observable<Map<LanterenSensor, Observable<ConnectionStateModel>>> =
        connectionStateObservable

    companion object {
        /**
         * saveData compares each data point's type with this value to decide whether it is
         * written.
         */
        val INTERNAL: DataType = DataType("INTERNAL")
        val ARRIVAL_TIMESTAMP: DataType = DataType("arrival_timestamp",
            Field("arrival_timestamp", 3)
        )
    }
}
