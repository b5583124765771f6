package com.lanteren.xs.android.stdlib.sampling.triggers.randomtimetrigger;

import android.util.Log;

import com.lanteren.xs.android.core.utils.CalendarUtil;
import com.lanteren.xs.android.core.utils.TimeWindow;

import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalTime;
import org.joda.time.Period;

import timber.log.Timber;

/**
 * Splits a daily span from startTime to endTime into numberOfPrompts equal windows of length
 * variance and picks random alarm times inside them.
 */
public class RandomTimeCalculator {
    protected final String TAG = getClass().getSimpleName();
    private LocalTime startTime;
    private LocalTime endTime;
    private Duration minTimeBetweenPrompts;
    private Integer variance;
    private Random random;
    private Integer numberOfPrompts;


    public RandomTimeCalculator(LocalTime startTime, LocalTime endTime, Duration minTimeBetweenPrompts,
                                Integer numberOfPrompts) {
        this.minTimeBetweenPrompts = minTimeBetweenPrompts;
        random = new Random();
        this.numberOfPrompts = numberOfPrompts;
        initTimes(startTime, endTime);
    }


    /**
     * Returns the window on the given date that contains the given instant, start inclusive and
     * end exclusive, or null if none does.
     */
    private TimeWindow calcActualStratifiedWindow(DateTime currentDateTime) {
        for (int i = 0; i < numberOfPrompts; i++) {
            try {
                // Window i starts at startTime + i * variance; LocalTime addition wraps past
                // midnight.
                LocalTime actualWindowOffset = startTime.plus(new Period(variance * i));
                DateTime dateTimeStart = actualWindowOffset.toDateTime(currentDateTime);
                DateTime dateTimeEnd = dateTimeStart.plus(variance);
                if ((dateTimeStart.isEqual(currentDateTime) || dateTimeStart.isBefore(currentDateTime)) && dateTimeEnd.isAfter(currentDateTime)) {
                    return new TimeWindow(dateTimeStart, dateTimeEnd);
                }
            } catch (IllegalFieldValueException e) {
                Timber.log(Log.ERROR, e);
            }
        }
        return null;
    }

    /**
     * Unlike calcActualStratifiedWindow, the start must be strictly before the instant, and window
     * dates are taken from newDate.
     */
    private TimeWindow calcStratifiedTimeWindow(DateTime currentDateTime, DateTime newDate) {
        for (int i = 0; i < numberOfPrompts; i++) {
            LocalTime actualWindowOffset = startTime.plus(new Period(variance * i));
            DateTime dateTimeStart = actualWindowOffset.toDateTime(newDate);
            DateTime dateTimeEnd = dateTimeStart.plus(variance);
            if (dateTimeStart.isBefore(currentDateTime) && dateTimeEnd.isAfter(currentDateTime)) {
                return new TimeWindow(dateTimeStart, dateTimeEnd);
            }
        }
        //if no current window was found, return next one
        return getNextTimeWindow(newDate);
    }

    /**
     * Finds today's time window that contains the given date and returns it starting at the given date;
     * returns null if none of the time windows contains the given date
     *
     * @param currentDateTime - the date to look up
     * @return time window or null
     */
    public TimeWindow calcActualStratifiedWindowFromNow(DateTime currentDateTime) {
        for (int i = 0; i < numberOfPrompts; i++) {
            try {
                LocalTime actualWindowOffset = startTime.plus(new Period(variance * i));
                // Windows are built on today's date, not on the date of currentDateTime, so a
                // currentDateTime on another day yields null.
                DateTime dateTimeStart = actualWindowOffset.toDateTimeToday();
                DateTime dateTimeEnd = dateTimeStart.plus(variance);
                if ((dateTimeStart.isEqual(currentDateTime) || dateTimeStart.isBefore(currentDateTime)) && dateTimeEnd.isAfter(currentDateTime)) {
                    //this one contains current date and is the actual one
                    return new TimeWindow(currentDateTime, dateTimeEnd);
                }
            } catch (IllegalFieldValueException e) {
                Timber.log(Log.ERROR, e);
            }
        }
        return null;
    }

    /**
     * Calculates the time window following the one that contains the given date;
     * if there is no next one, it returns the first one of the next day
     *
     * @param currentDateTime - after this time, next window should be computed
     * @return time window
     */
    public TimeWindow calcNextStratifiedWindow(DateTime currentDateTime) {
        TimeWindow timeWindow = calcActualStratifiedWindow(currentDateTime);
        if (timeWindow == null) {
            //no window contains this date
            return getNextTimeWindow(currentDateTime);
        }
        // Start and end of the whole span on the date of currentDateTime; the end is the start of
        // the last window.
        DateTime startTimeInLong = startTime.toDateTime(currentDateTime);
        DateTime endTimeInLong = startTimeInLong.plus(new Period(variance * (numberOfPrompts - 1)));
        DateTime startOfWindowInLong = timeWindow.getStartTime();
        DateTime nextWindowStart = startOfWindowInLong.plus(variance);
        // Either the span ends exactly one day after this window's start, or this is the last
        // window; in both cases the next day's first window is used.
        if (endTimeInLong.equals(startOfWindowInLong.plus(1000 * 60 * 60 * 24))
                || nextWindowStart.isAfter(endTimeInLong)) {
            //last window or at night, so set it for next day
            return getNextTimeWindow(currentDateTime);
        }
        return new TimeWindow(nextWindowStart, nextWindowStart.plus(variance));
    }


    /**
     * if current date before lastPrompt, return lastPrompt
     * otherwise compute next prompt
     *
     * @param lastPrompt
     * @param currentDateTime
     * @return date for next alarm
     */
    public DateTime calculateActualOrNextAlarm(DateTime lastPrompt, DateTime currentDateTime) {
        DateTime alarm = lastPrompt;
        // A lastPrompt still in the future is kept as the alarm; only a passed one is recomputed.
        if (currentDateTime.getMillis() >= lastPrompt.getMillis()) {
            TimeWindow actualWindow = calcActualStratifiedWindowFromNow(currentDateTime);
            if (actualWindow == null) {
                actualWindow = calcNextStratifiedWindow(currentDateTime);
            }
            // No minimum gap is applied here, since lastPrompt is passed as null.
            alarm = calculateAlarm(null, actualWindow);
        }
        return alarm;
    }


    /**
     * Picks a uniform random instant in the window, shifted past lastPrompt +
     * minTimeBetweenPrompts if that falls inside the window.
     */
    public DateTime calculateAlarm(DateTime lastPrompt, TimeWindow nextTimeWindow) {

        long timeFromLast = 0;
        //if there is a prompt before this window, so ensure minimal time to this one
        if (lastPrompt != null) {
            timeFromLast = lastPrompt.getMillis() + minTimeBetweenPrompts.getMillis()
                    - nextTimeWindow.getStartTime().getMillis();
            // A prompt long before the window imposes no delay.
            if (timeFromLast < 0) {
                timeFromLast = 0;
            }
        }

        long windowRange = nextTimeWindow.getEndTime().getMillis() - nextTimeWindow.getStartTime().getMillis();
        double random = this.random.nextDouble();

        // Example: window 10:00–11:00 with lastPrompt at 9:50 and a 20 min gap gives timeFromLast
        // 10 min, so the alarm falls between 10:10 and 11:00.
        long randomTime = nextTimeWindow.getStartTime().getMillis()
                + timeFromLast
                + (long) (random * (windowRange - timeFromLast));
        return new DateTime(randomTime);
    }

    public TimeWindow getNextTimeWindow(DateTime currentDate) {
        // Always the first window of the next occurrence of startTime, whatever window currentDate
        // lies in.
        DateTime newDate = CalendarUtil.INSTANCE.getNextHourMinute(startTime, currentDate); //next occurrence of start time
        return new TimeWindow(newDate, newDate.plus(variance));
    }

    public void initTimes(LocalTime startTime, LocalTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        Duration totalDuration;
        // An end before the start means the span crosses midnight, so the end is taken on the
        // following day.
        if (endTime.isBefore(startTime)) {
            //end of window is after midnight
            totalDuration = new Duration(
                    startTime.toDateTimeToday(),
                    endTime.toDateTimeToday().plusDays(1)
            );
        } else {
            totalDuration =
                    new Duration(
                            startTime.getMillisOfDay(),
                            endTime.getMillisOfDay()
                    );
        }
        //variance computed from total time window / number of prompts
        variance = (int) (totalDuration.getMillis() / numberOfPrompts);
    }
}
