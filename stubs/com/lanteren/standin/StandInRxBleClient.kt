// Stand-in for the maker's Bluetooth sensors, which this host lacks (Robolectric has no BLE stack): a plain
// RxAndroidBle client whose devices are sensors held in memory, written from what the app's Bluetooth code asks.
package com.lanteren.standin

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTime
import com.lanteren.movisensgattlib.attributes.DataAvailable
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.attributes.MeasurementStatus
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.smartgattlib.helper.Characteristic
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleCustomOperation
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.Timeout
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.internal.Priority
import com.polidea.rxandroidble2.scan.BackgroundScanner
import com.polidea.rxandroidble2.scan.IsConnectable
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The client the app gets in place of RxBleClient.create: scans find the sensors in range, getBleDevice hands
 * out the sensor with that MAC (an unknown MAC gives a sensor out of range).
 */
class StandInRxBleClient(val sensors: MutableList<StandInSensor> = mutableListOf(StandInSensor("4C:4E:00:00:00:01"))) :
    RxBleClient() {

    /**
     * Any string is taken as a MAC here, with none of RxAndroidBle's format check; an unknown one
     * gets a fresh out-of-range sensor on each call, kept in no list, so it can never come into
     * range.
     */
    override fun getBleDevice(macAddress: String): RxBleDevice =
        sensors.find { it.macAddress == macAddress } ?: StandInSensor(macAddress, inRange = false)

    /**
     * Like a real scan it runs until disposed; each sensor in range that passes a filter's address is found once.
     */
    override fun scanBleDevices(scanSettings: ScanSettings, vararg scanFilters: ScanFilter): Observable<ScanResult> =
        Observable.fromIterable(sensors.filter { sensor ->
            sensor.inRange && (scanFilters.isEmpty() || scanFilters.any { it.deviceAddress in listOf(null, sensor.macAddress) })
        }).map { ScanResult(it, -50, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null, IsConnectable.CONNECTABLE) }
            .concatWith(Observable.never())

    /**
     * Always READY, and every permission is always granted, unlike RxAndroidBle, which follows the
     * adapter and the app's runtime permissions.
     */
    override fun getState(): State = State.READY
    override fun isScanRuntimePermissionGranted() = true
    override fun isConnectRuntimePermissionGranted() = true
    override fun getRecommendedScanRuntimePermissions() = emptyArray<String>()
    override fun getRecommendedConnectRuntimePermissions() = emptyArray<String>()
    /**
     * Always empty, even while one of these sensors is connected.
     */
    override fun getBondedDevices(): Set<RxBleDevice> = emptySet()
    override fun getConnectedPeripherals(): Set<RxBleDevice> = emptySet()
    /**
     * These and the other members that call unused throw UnsupportedOperationException where the
     * library would act.
     */
    override fun scanBleDevices(vararg filterServiceUUIDs: UUID) = unused()
    override fun getBackgroundScanner(): BackgroundScanner = unused()
    override fun observeStateChanges(): Observable<State> = unused()

    companion object {
        // create ignores its Context and always returns this one lazily built client with its
        // default sensor.
        private val shared by lazy { StandInRxBleClient() }

        /**
         * One client for the whole app, so that the sensor found in a scan is the one connected later.
         */
        @JvmStatic
        fun create(context: Context): StandInRxBleClient = shared
    }
}

/**
 * One sensor: its characteristics' values (those of a new sensor that has not measured yet), reads and writes
 * of them, and notifications and indications of the changes the sensor makes itself. A write answers with the
 * written bytes; enabling the measurement makes data available, deleting the data makes it unavailable.
 * Buffered data (in the gatt library's layout) is sent with [update], as the sensor does each period.
 */
class StandInSensor(
    private val macAddress: String,
    private val name: String = "LANTEREN Stand-in",
    firmware: String = "1.15.0",
    inRange: Boolean = true
) : RxBleDevice {
    private val values = HashMap<UUID, ByteArray>()
    private val changes = PublishSubject.create<Pair<UUID, ByteArray>>()
    private val linkLost = PublishSubject.create<Unit>()

    /**
     * Every characteristic of the gatt library, the sensor's own and the standard ones.
     */
    val characteristics: List<Characteristic<*>> = (LanterenCharacteristics::class.java.fields + Characteristics::class.java.fields)
        .mapNotNull { it.get(null) as? Characteristic<*> }.distinct()

    /**
     * Characteristic UUID and bytes of every write, oldest first.
     */
    val written = mutableListOf<Pair<UUID, ByteArray>>()

    /**
     * Out of range, the sensor is not found and can't be connected; going out of range breaks the connection.
     */
    var inRange: Boolean = inRange
        set(value) {
            field = value
            if (!value) linkLost.onNext(Unit)
        }

    init {
        values[Characteristics.FIRMWARE_REVISION_STRING.uuid] = FirmwareRevisionString(firmware).bytes
        values[Characteristics.BATTERY_LEVEL.uuid] = BatteryLevel(100).bytes
        values[LanterenCharacteristics.CURRENT_TIME.uuid] = CurrentTime(Date()).bytes
        values[LanterenCharacteristics.DATA_AVAILABLE.uuid] = DataAvailable(false).bytes
        values[LanterenCharacteristics.MEASUREMENT_ENABLED.uuid] = MeasurementEnabled(false).bytes
        values[LanterenCharacteristics.MEASUREMENT_STATUS.uuid] = MeasurementStatus(EnumMeasurementStatus.STOPPED_EMPTY).bytes
    }

    /**
     * The sensor changes a value itself and notifies (or indicates) it to the connected app.
     */
    fun update(characteristic: Characteristic<*>, attribute: AbstractAttribute) {
        values[characteristic.uuid] = attribute.bytes
        changes.onNext(characteristic.uuid to attribute.bytes)
    }

    fun value(characteristic: Characteristic<*>): ByteArray? = values[characteristic.uuid]

    private fun write(uuid: UUID, bytes: ByteArray): ByteArray {
        written += uuid to bytes
        values[uuid] = bytes
        when (uuid) {
            LanterenCharacteristics.DELETE_DATA.uuid -> update(LanterenCharacteristics.DATA_AVAILABLE, DataAvailable(false))
            LanterenCharacteristics.MEASUREMENT_ENABLED.uuid -> {
                val enabled = MeasurementEnabled(bytes).measurementEnabled
                update(LanterenCharacteristics.MEASUREMENT_STATUS, MeasurementStatus(
                    if (enabled) EnumMeasurementStatus.MEASURING else EnumMeasurementStatus.STOPPED_USER_BLE))
                if (enabled) update(LanterenCharacteristics.DATA_AVAILABLE, DataAvailable(true))
            }
        }
        return bytes
    }

    private fun <T> known(uuid: UUID, answer: () -> T): Single<T> =
        if (characteristics.any { it.uuid == uuid }) Single.fromCallable(answer) else Single.error(BleCharacteristicNotFoundException(uuid))

    /**
     * Every establishConnection hands out this one object, so connecting again while connected
     * succeeds, where RxAndroidBle fails with BleAlreadyConnectedException.
     */
    private val connection = object : RxBleConnection {
        // Discovery always yields one primary service holding every library characteristic, the
        // same for every sensor.
        override fun discoverServices() = Single.just(RxBleDeviceServices(listOf(
            BluetoothGattService(UUID.fromString("4c4e0000-0000-4000-8000-000000000000"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                this@StandInSensor.characteristics.forEach { addCharacteristic(BluetoothGattCharacteristic(it.uuid, 0x3a, 0x11)) }
            })))

        override fun discoverServices(timeout: Long, timeUnit: TimeUnit) = discoverServices()
        // A known characteristic that holds no value reads as an empty array rather than failing.
        override fun readCharacteristic(characteristicUuid: UUID) = known(characteristicUuid) { values[characteristicUuid] ?: ByteArray(0) }
        override fun writeCharacteristic(characteristicUuid: UUID, data: ByteArray) = known(characteristicUuid) { write(characteristicUuid, data) }
        // No descriptor is written; the inner stream carries only values sent through update after
        // it is subscribed.
        override fun setupNotification(characteristicUuid: UUID) = known(characteristicUuid) {
            changes.filter { it.first == characteristicUuid }.map { it.second }
        }.toObservable()

        // Indications are the very same stream, with no separate descriptor setting as in
        // RxAndroidBle.
        override fun setupIndication(characteristicUuid: UUID) = setupNotification(characteristicUuid)
        override fun setupNotification(characteristic: BluetoothGattCharacteristic): Observable<Observable<ByteArray>> = unused()
        override fun setupNotification(characteristicUuid: UUID, setupMode: NotificationSetupMode): Observable<Observable<ByteArray>> = unused()
        override fun setupNotification(characteristic: BluetoothGattCharacteristic, setupMode: NotificationSetupMode): Observable<Observable<ByteArray>> = unused()
        override fun setupIndication(characteristic: BluetoothGattCharacteristic): Observable<Observable<ByteArray>> = unused()
        override fun setupIndication(characteristicUuid: UUID, setupMode: NotificationSetupMode): Observable<Observable<ByteArray>> = unused()
        override fun setupIndication(characteristic: BluetoothGattCharacteristic, setupMode: NotificationSetupMode): Observable<Observable<ByteArray>> = unused()
        override fun getCharacteristic(characteristicUuid: UUID): Single<BluetoothGattCharacteristic> = unused()
        override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Single<ByteArray> = unused()
        override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, data: ByteArray): Single<ByteArray> = unused()
        override fun createNewLongWriteBuilder(): RxBleConnection.LongWriteOperationBuilder = unused()
        override fun readDescriptor(serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID): Single<ByteArray> = unused()
        override fun readDescriptor(descriptor: android.bluetooth.BluetoothGattDescriptor): Single<ByteArray> = unused()
        override fun writeDescriptor(serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, data: ByteArray): Completable = unused()
        override fun writeDescriptor(descriptor: android.bluetooth.BluetoothGattDescriptor, data: ByteArray): Completable = unused()
        override fun requestConnectionPriority(connectionPriority: Int, delay: Long, timeUnit: TimeUnit): Completable = unused()
        override fun observeConnectionParametersUpdates(): Observable<com.polidea.rxandroidble2.ConnectionParameters> = unused()
        override fun readRssi(): Single<Int> = unused()
        override fun requestMtu(mtu: Int): Single<Int> = unused()
        override fun getMtu(): Int = unused()
        override fun <T> queue(operation: RxBleCustomOperation<T>): Observable<T> = unused()
        override fun <T> queue(operation: RxBleCustomOperation<T>, priority: Priority): Observable<T> = unused()
    }

    /**
     * Stays open until disposed or the sensor goes out of range.
     */
    override fun establishConnection(autoConnect: Boolean): Observable<RxBleConnection> =
        if (!inRange) Observable.error(BleDisconnectedException(macAddress, BleDisconnectedException.UNKNOWN_STATUS))
        else Observable.just<RxBleConnection>(connection).concatWith(Observable.never())
            .mergeWith(linkLost.flatMap { Observable.error(BleDisconnectedException(macAddress, 8)) })

    /**
     * operationTimeout is ignored, so no operation here ever times out.
     */
    override fun establishConnection(autoConnect: Boolean, operationTimeout: Timeout) = establishConnection(autoConnect)
    override fun getName() = name
    override fun getMacAddress() = macAddress
    override fun observeConnectionStateChanges(): Observable<RxBleConnection.RxBleConnectionState> = unused()
    override fun getConnectionState(): RxBleConnection.RxBleConnectionState = unused()
    override fun getBluetoothDevice(): BluetoothDevice = unused()
}

private fun unused(): Nothing = throw UnsupportedOperationException("The app doesn't use this; the stand-in sensor lacks it")
