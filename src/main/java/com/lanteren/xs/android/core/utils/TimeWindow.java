/*
 * Holds a start and an end DateTime set once in the constructor; there are no setters, and both
 * are stored exactly as passed.
 */
package com.lanteren.xs.android.core.utils;

import org.joda.time.DateTime;

public class TimeWindow {
    private DateTime startTime;
    private DateTime endTime;

    public TimeWindow(DateTime startTime, DateTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public DateTime getStartTime() {
        return startTime;
    }
}
