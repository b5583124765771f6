// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.helper;

/**
 * One sample from a sensor: when it arrived on the phone, when the sensor took it (both in ms since
 * the epoch) and the length of the period it covers, in seconds.
 */
public abstract class AbstractData {
    private final long arivalTime;
    private final long sampleTime;
    private final int periodlength;

    public AbstractData(long arivalTime, long sampleTime, int periodlength) {
        this.arivalTime = arivalTime;
        this.sampleTime = sampleTime;
        this.periodlength = periodlength;
    }

    public long getArivalTime() {
        return arivalTime;
    }

    public long getSampleTime() {
        return sampleTime;
    }

    public int getPeriodlength() {
        return periodlength;
    }

    public abstract BufferedCharacteristic<?, ?> getCharacteristic();
}
