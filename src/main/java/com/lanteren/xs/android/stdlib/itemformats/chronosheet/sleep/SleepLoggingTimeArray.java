/*
 * Keeps one int per hour in a fixed array of 24 slots. Unset hours read as 0, and an hour outside
 * 0 to 23 throws ArrayIndexOutOfBoundsException.
 */
package com.lanteren.xs.android.stdlib.itemformats.chronosheet.sleep;

/**
 * The sleep state of each hour of a day (index 0 = 00:00-01:00), stored as JSON.
 */
public class SleepLoggingTimeArray {
    private int[] states = new int[24];

    public int getState(int hour) {
        return states[hour];
    }

    public void setState(int hour, int state) {
        states[hour] = state;
    }
}
