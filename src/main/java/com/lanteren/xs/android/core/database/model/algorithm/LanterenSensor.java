/*
 * Persists one sensor keyed by its MAC address, together with its firmware version, connection
 * flags and last measurement status. equals and hashCode use only name and MAC and ignore
 * firmware, flags and status. Two objects for the same sensor therefore stay equal while those
 * fields change, and hash sets or maps keep finding them.
 */
package com.lanteren.xs.android.core.database.model.algorithm;

import com.j256.ormlite.field.DatabaseField;

/**
 * Represents a Lanteren Sensor
 */
public class LanterenSensor {

    @DatabaseField
    String sensorName;
    /**
     * The primary key is the MAC string and is not generated, so it must be set before the row is
     * stored, and two rows cannot share a MAC.
     */
    @DatabaseField(id = true)
    String sensorMac;
    @DatabaseField
    String firmwareVersion;
    @DatabaseField
    boolean shouldConnect;
    @DatabaseField
    boolean firstConnect = true;
    /**
     * Starts at Short.MIN_VALUE in objects built by either constructor until a status is set; a
     * row read from the database takes the stored value.
     */
    @DatabaseField
    short lastMeasurementStatus = Short.MIN_VALUE;

    //Change Equals and HashCode, if you change here

    public LanterenSensor() {
    }

    /**
     * firmwareVersion stays null and lastMeasurementStatus keeps its default until their setters
     * are called.
     */
    public LanterenSensor(String sensorName, String sensorMac, boolean shouldConnect, boolean firstConnect) {
        this.sensorName = sensorName;
        this.sensorMac = sensorMac;
        this.shouldConnect = shouldConnect;
        this.firstConnect = firstConnect;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        LanterenSensor sensor = (LanterenSensor) other;

        if (sensorName != null ? !sensorName.equals(sensor.sensorName) : sensor.sensorName != null) return false;
        return sensorMac != null ? sensorMac.equals(sensor.sensorMac) : sensor.sensorMac == null;

    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public short getLastMeasurementStatus() {
        return lastMeasurementStatus;
    }

    public String getSensorMac() {
        return sensorMac;
    }

    public String getSensorName() {
        return sensorName;
    }

    @Override
    public int hashCode() {
        int result = sensorName != null ? sensorName.hashCode() : 0;
        result = 31 * result + (sensorMac != null ? sensorMac.hashCode() : 0);
        return result;
    }

    public boolean isFirstConnect() {
        return firstConnect;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setFirstConnect(boolean firstConnect) {
        this.firstConnect = firstConnect;
    }

    public void setLastMeasurementStatus(short lastMeasurementStatus) {
        this.lastMeasurementStatus = lastMeasurementStatus;
    }

    public void setShouldConnect(boolean shouldConnect) {
        this.shouldConnect = shouldConnect;
    }

    public boolean shouldConnect() {
        return shouldConnect;
    }

    @Override
    public String toString() {
        return "LanterenSensor{" +
                "sensorName='" + sensorName + '\'' +
                ", sensorMac='" + sensorMac + '\'' +
                '}';
    }
}
