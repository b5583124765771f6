/*
 * Stores one log call as a database row, keeping the time, numeric priority, tag, message text and
 * calling thread id, and renders it as one text line. toString formats the timestamp in the
 * device's default time zone and uses getStringPriority for the one-letter level.
 */
package com.lanteren.xs.android.core.database.model.logging;

import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Database entity for log records. Additional to the log entry itself, this includes a timestamp also the priority,
 * the tag and the id of the thread that issued the log call
 */
public class LogRecord {

    /**
     * The database assigns this value on insert.
     */
    @DatabaseField(generatedId = true)
    public long id;

    /**
     * Epoch milliseconds, since toString passes it to Calendar.setTimeInMillis.
     */
    @DatabaseField
    public long timestamp;

    @DatabaseField
    public int priority;

    @DatabaseField
    public String tag;

    @DatabaseField
    public String value;

    @DatabaseField
    public long threadID;


    public LogRecord(long timestamp, int priority, String tag, String value, long threadID) {
        this.timestamp = timestamp;
        this.priority = priority;
        this.tag = tag;
        this.value = value;
        this.threadID = threadID;
    }

    public LogRecord() {

    }

    /**
     * Maps 2 through 7 to V, D, I, W, E and A. Any other value, say 9, falls through the switch
     * and comes back as its decimal text "9".
     */
    public String getStringPriority() {
        String s = String.valueOf(priority);
        switch (priority) {
            case 2:
                s = "V";
                break;
            case 3:
                s = "D";
                break;
            case 4:
                s = "I";
                break;
            case 5:
                s = "W";
                break;
            case 6:
                s = "E";
                break;
            case 7:
                s = "A";
                break;
        }
        return s;
    }

    @Override
    public String toString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM",
                Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS",
                Locale.US);

        // %05d pads the thread id to at least five digits, so 42 becomes 00042, and longer ids are
        // kept whole.
        return dateFormat.format(calendar.getTime()) + " "
                + timeFormat.format(calendar.getTime()) + " "
                + getStringPriority() + " " + String.format("%05d", threadID)
                + " " + tag + " " + value;
    }

}
