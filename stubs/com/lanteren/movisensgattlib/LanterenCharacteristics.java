// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib;

import com.lanteren.movisensgattlib.attributes.*;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The sensor's own characteristics, under UUIDs of this stand-in (4c4eXXXX-0000-4000-8000-000000000000),
 * and lookup by UUID over these and the standard ones.
 */
public class LanterenCharacteristics {
    public static final Characteristic<AgeFloat> AGE_FLOAT = new Characteristic<>(uuid(0x0001), "Age Float", AgeFloat.class);
    public static final Characteristic<SensorLocation> SENSOR_LOCATION = new Characteristic<>(uuid(0x0002), "Sensor Location", SensorLocation.class);
    public static final Characteristic<CurrentTime> CURRENT_TIME = new Characteristic<>(Characteristics.CURRENT_TIME.getUuid().toString(), "Current Time", CurrentTime.class);
    public static final Characteristic<CurrentTimeMs> CURRENT_TIME_MS = new Characteristic<>(uuid(0x0003), "Current Time Ms", CurrentTimeMs.class);
    public static final Characteristic<DataAvailable> DATA_AVAILABLE = new Characteristic<>(uuid(0x0004), "Data Available", DataAvailable.class);
    public static final Characteristic<DeleteData> DELETE_DATA = new Characteristic<>(uuid(0x0005), "Delete Data", DeleteData.class);
    public static final Characteristic<MeasurementEnabled> MEASUREMENT_ENABLED = new Characteristic<>(uuid(0x0006), "Measurement Enabled", MeasurementEnabled.class);
    public static final Characteristic<MeasurementStatus> MEASUREMENT_STATUS = new Characteristic<>(uuid(0x0007), "Measurement Status", MeasurementStatus.class);
    public static final Characteristic<SaveEnergy> SAVE_ENERGY = new Characteristic<>(uuid(0x0008), "Save Energy", SaveEnergy.class);
    public static final Characteristic<TimeZoneId> TIME_ZONE_ID = new Characteristic<>(uuid(0x0009), "Time Zone Id", TimeZoneId.class);
    public static final Characteristic<TimeZoneOffset> TIME_ZONE_OFFSET = new Characteristic<>(uuid(0x000a), "Time Zone Offset", TimeZoneOffset.class);

    public static final BufferedCharacteristic<BatteryLevelBuffered, BatteryLevelData> BATTERY_LEVEL_BUFFERED = new BufferedCharacteristic<>(uuid(0x0101), "Battery Level BUFFERED", 0, BatteryLevelBuffered.class);
    public static final BufferedCharacteristic<BodyPositionBuffered, BodyPositionData> BODY_POSITION_BUFFERED = new BufferedCharacteristic<>(uuid(0x0102), "Body Position BUFFERED", 0, BodyPositionBuffered.class);
    public static final BufferedCharacteristic<ChargingBuffered, ChargingData> CHARGING_BUFFERED = new BufferedCharacteristic<>(uuid(0x0103), "Charging BUFFERED", 0, ChargingBuffered.class);
    public static final BufferedCharacteristic<EdaSclMeanBuffered, EdaSclMeanData> EDA_SCL_MEAN_BUFFERED = new BufferedCharacteristic<>(uuid(0x0104), "Eda Scl Mean BUFFERED", 0, EdaSclMeanBuffered.class);
    public static final BufferedCharacteristic<HrMeanBuffered, HrMeanData> HR_MEAN_BUFFERED = new BufferedCharacteristic<>(uuid(0x0105), "Hr Mean BUFFERED", 0, HrMeanBuffered.class);
    public static final BufferedCharacteristic<HrvIsValidBuffered, HrvIsValidData> HRV_IS_VALID_BUFFERED = new BufferedCharacteristic<>(uuid(0x0106), "Hrv Is Valid BUFFERED", 0, HrvIsValidBuffered.class);
    public static final BufferedCharacteristic<InclinationBuffered, InclinationData> INCLINATION_BUFFERED = new BufferedCharacteristic<>(uuid(0x0107), "Inclination BUFFERED", 0, InclinationBuffered.class);
    public static final BufferedCharacteristic<LightBuffered, LightData> LIGHT_BUFFERED = new BufferedCharacteristic<>(uuid(0x0108), "Light BUFFERED", 0, LightBuffered.class);
    public static final BufferedCharacteristic<MetBuffered, MetData> MET_BUFFERED = new BufferedCharacteristic<>(uuid(0x0109), "Met BUFFERED", 0, MetBuffered.class);
    public static final BufferedCharacteristic<MetLevelBuffered, MetLevelData> MET_LEVEL_BUFFERED = new BufferedCharacteristic<>(uuid(0x010a), "Met Level BUFFERED", 0, MetLevelBuffered.class);
    public static final BufferedCharacteristic<MovementAccelerationBuffered, MovementAccelerationData> MOVEMENT_ACCELERATION_BUFFERED = new BufferedCharacteristic<>(uuid(0x010b), "Movement Acceleration BUFFERED", 0, MovementAccelerationBuffered.class);
    public static final BufferedCharacteristic<RmssdBuffered, RmssdData> RMSSD_BUFFERED = new BufferedCharacteristic<>(uuid(0x010c), "Rmssd BUFFERED", 0, RmssdBuffered.class);
    public static final BufferedCharacteristic<SensorTemperatureBuffered, SensorTemperatureData> SENSOR_TEMPERATURE_BUFFERED = new BufferedCharacteristic<>(uuid(0x010d), "Sensor Temperature BUFFERED", 0, SensorTemperatureBuffered.class);
    public static final BufferedCharacteristic<SkinTemperatureBuffered, SkinTemperatureData> SKIN_TEMPERATURE_BUFFERED = new BufferedCharacteristic<>(uuid(0x010e), "Skin Temperature BUFFERED", 0, SkinTemperatureBuffered.class);
    public static final BufferedCharacteristic<StepsBuffered, StepsData> STEPS_BUFFERED = new BufferedCharacteristic<>(uuid(0x010f), "Steps BUFFERED", 0, StepsBuffered.class);

    private static final Map<UUID, Characteristic<?>> BY_UUID = new HashMap<>();

    static {
        // The standard ones first, so that this library's CURRENT_TIME wins over the standard one.
        for (Characteristic<?> characteristic : List.of(Characteristics.BATTERY_LEVEL, Characteristics.CURRENT_TIME,
                Characteristics.FIRMWARE_REVISION_STRING, Characteristics.GENDER, Characteristics.HEIGHT, Characteristics.WEIGHT,
                AGE_FLOAT, SENSOR_LOCATION, CURRENT_TIME, CURRENT_TIME_MS, DATA_AVAILABLE, DELETE_DATA, MEASUREMENT_ENABLED,
                MEASUREMENT_STATUS, SAVE_ENERGY, TIME_ZONE_ID, TIME_ZONE_OFFSET, BATTERY_LEVEL_BUFFERED, BODY_POSITION_BUFFERED,
                CHARGING_BUFFERED, EDA_SCL_MEAN_BUFFERED, HR_MEAN_BUFFERED, HRV_IS_VALID_BUFFERED, INCLINATION_BUFFERED,
                LIGHT_BUFFERED, MET_BUFFERED, MET_LEVEL_BUFFERED, MOVEMENT_ACCELERATION_BUFFERED, RMSSD_BUFFERED,
                SENSOR_TEMPERATURE_BUFFERED, SKIN_TEMPERATURE_BUFFERED, STEPS_BUFFERED)) {
            BY_UUID.put(characteristic.getUuid(), characteristic);
        }
    }

    /**
     * The characteristic with this UUID, or null if there is none.
     */
    public static Characteristic<?> lookup(UUID uuid) {
        return BY_UUID.get(uuid);
    }

    private static String uuid(int number) {
        return String.format("4c4e%04x-0000-4000-8000-000000000000", number);
    }
}
