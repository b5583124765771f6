package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Declares a deprecated trigger node with Bluetooth LE service and characteristic UUIDs,
 * heart-rate and device bookkeeping fields, and a connection-state enum. init and
 * onSourceStateChanged have empty bodies, so the node registers no listener and never calls
 * trigger.
 */
@FlowNodeAnnotation(androidPermissions = "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", category = "Deprecated", description = "This event fires if the heart rate of the specified BLE sensor increases over a threshold.", name = "Heart Rate Increased", visibility = Level.DEVELOPER, weight = "1200")
public class HeartRateIncreasedTrigger extends Trigger {

    private final static String TAG = "HeartRateIncreasedTrigger";

    /**
     * These UUIDs are parsed when the class is initialized. ParcelUuid.fromString throws
     * IllegalArgumentException on malformed text, and that would make class initialization fail.
     */
    public final static ParcelUuid HRM = ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public final static ParcelUuid UUID_HRM_HEART_RATE = ParcelUuid.fromString("00002A37-0000-1000-8000-00805f9b34fb");
    public final static ParcelUuid UUID_HRM_SENSOR_LOCATION = ParcelUuid.fromString("00002A38-0000-1000-8000-00805f9b34fb");
    public final static ParcelUuid BATTERY = ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public final static ParcelUuid UUID_BATTERY_LEVEL = ParcelUuid.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private final static int GATT_CONNECTION_STATE = 3;
    private final static int GATT_READ_VALUE = 4;

    /**
     * The four static fields are shared by every instance of this class rather than held per node.
     */
    private static int bpm = 0;
    private static int ee = 0;
    private static List<Double> rrList = new LinkedList<Double>();
    private static boolean deviceWorn = false;
    private UnisensValuesEntry hrLog;
    private UnisensValuesEntry wornLog;
    private UnisensValuesEntry rrLog;
    /**
     * Two maps keyed in opposite directions, string to ParcelUuid and ParcelUuid to string. Both
     * stay null because nothing in this class assigns them.
     */
    public HashMap<String, ParcelUuid> objPathUuidMap;
    public HashMap<ParcelUuid, String> uuidObjPathMap;
    private enum State {
        CONNECTED,
        CONNECTED_CONNECTING_GATT,
        CONNECTING,
        DISCONNECTED,
        DISCONNECTING,
        INIT
    }

    /**
     * Starts in INIT. Nothing in this class moves it to another state.
     */
    public HeartRateIncreasedTrigger.State mLeState = State.INIT;
    /**
     * Null until something outside these lines assigns it.
     */
    public HashMap<ParcelUuid, BluetoothGattService> uuidGattSrvMap = null;
    boolean leDisconn = true;
    boolean ifPhoneSupportsLE = false;
    boolean flag_leRcvrReg = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice connectedDevice = null;

    @Override
    public void init() {

    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean isTrue) {

    }
}
