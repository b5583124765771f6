/*
 * Builds Calendar, Date and Joda-Time values for schedules: midnight of a day, a day at a given
 * hour and minute, and the next future occurrence of a time of day. getNextDay, getTodayHourMinute
 * and getCalendarFromDateAndTime all start from getDateCalendar, which works on a clone, so a
 * caller's calendar is left unchanged. Times can also be read from variables through a list of
 * formats.
 */
package com.lanteren.xs.android.core.utils

import android.os.SystemClock
import com.lanteren.xs.android.core.sampling.variables.Variables
import org.joda.time.DateTime
import org.joda.time.LocalTime
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Clock and calendar helpers of the sampling engine.
 */
object CalendarUtil {

    fun getCurrentTimeInMillis(): Long = System.currentTimeMillis()

    /**
     * Renames the getter on the JVM, because its default name getCurrentTimeInMillis would clash
     * with the function above.
     */
    @get:JvmName("currentTimeInMillis")
    val currentTimeInMillis: Long
        get() = getCurrentTimeInMillis()

    /**
     * Milliseconds since boot, including deep sleep; unlike the wall clock, it does not jump when
     * the user changes the time.
     */
    val elapsedRealtime: Long
        get() = SystemClock.elapsedRealtime()

    fun dateToCalendar(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    /** Today at 00:00. */
    fun getCurrentDay(): Calendar = getDateCalendar(Calendar.getInstance())

    /** Tomorrow at 00:00. */
    fun getNextDay(): Calendar = getCurrentDay().apply { add(Calendar.DATE, 1) }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, so stamps keep the same form on
     * every device.
     */
    fun getCurrentFileStamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    /** The date of [calendar] at 00:00, as a new Calendar. */
    fun getDateCalendar(calendar: Calendar): Calendar = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /** Today at [hourOfDay]:[minute]. */
    fun getTodayHourMinute(hourOfDay: Int, minute: Int): Calendar = getCurrentDay().apply {
        set(Calendar.HOUR_OF_DAY, hourOfDay)
        set(Calendar.MINUTE, minute)
    }

    /** The day of [date] at the hour and minute of [time]. */
    fun getCalendarFromDateAndTime(date: Calendar, time: Calendar): Calendar = getDateCalendar(date).apply {
        set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, time.get(Calendar.MINUTE))
    }

    /** True from the start of [min] up to (not including) [max]. */
    fun isDateInRange(date: Calendar, min: Calendar, max: Calendar): Boolean =
        !date.before(min) && date.before(max)

    /** The next moment, from now on, with the hour and minute of [time]. */
    fun getNextHourMinute(time: Date): Calendar {
        val hourMinute = Calendar.getInstance().apply { setTime(time) }
        // Only hour and minute are taken; seconds and milliseconds stay zero from getCurrentDay.
        val next = getTodayHourMinute(hourMinute.get(Calendar.HOUR_OF_DAY), hourMinute.get(Calendar.MINUTE))
        // A time equal to or before now rolls over to tomorrow. At 14:30:20, the time 09:00 gives
        // tomorrow 09:00, and 14:30 also gives tomorrow because 14:30:00 is not after now. The
        // time 15:00 gives today.
        if (!next.after(Calendar.getInstance())) next.add(Calendar.DATE, 1)
        return next
    }

    /** The next moment after [current] with the time of day [time]. */
    fun getNextHourMinute(time: LocalTime, current: DateTime): DateTime {
        val next = current.withTime(time.hourOfDay, time.minuteOfHour, time.secondOfMinute, time.millisOfSecond)
        // The test is strictly after, so a current time of exactly 08:00 with a time of 08:00
        // yields 08:00 on the next day.
        return if (next.isAfter(current)) next else next.plusDays(1)
    }

    /**
     * The time held by the variable [variableName], read with the first of [formats] that parses it;
     * [default] when the name is empty, the variable is missing or no format fits.
     */
    fun getTimeFromVariable(variableName: String?, default: Date?, formats: Array<SimpleDateFormat>): Date? {
        if (variableName.isNullOrEmpty()) return default
        // A variable that exists but holds a null value also yields the default.
        val value = Variables.getInstance().get(variableName)?.value ?: return default
        for (format in formats) {
            try {
                // A format that returns null is skipped like one that throws ParseException; the
                // first format that parses wins, so the order of formats decides ambiguous values.
                return format.parse(value) ?: continue
            } catch (ignore: ParseException) {
            }
        }
        return default
    }

    /** A time of day read in the local zone, shifted so that getTime() is its length from 00:00. */
    fun toGmt(date: Date): Date = Date(date.time + TimeZone.getDefault().getOffset(date.time))

    /** Minutes and seconds of a "mm:ss" timer answer after [elapsedMs] more milliseconds. */
    fun getTimeAfterRestart(answer: String, elapsedMs: Long): IntArray {
        val parts = answer.split(":")
        // Example: the answer "02:50" with elapsedMs 75500 gives 170 + 75 = 245 seconds, that is
        // [4, 5]; milliseconds below a whole second are dropped.
        val total = parts[0].trim().toLong() * 60 + parts[1].trim().toLong() + elapsedMs / 1000
        return intArrayOf((total / 60).toInt(), (total % 60).toInt())
    }
}
