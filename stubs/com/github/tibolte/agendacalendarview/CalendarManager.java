// Replacement for the agenda calendar view library (com.github.tibolte.agendacalendarview, no registry
// serves it): holds the agenda's date range and events, places each event on the day and week it starts
// in, and tells the agenda views when the events change.
package com.github.tibolte.agendacalendarview;

import android.content.Context;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.github.tibolte.agendacalendarview.models.WeekItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarManager {
    private static CalendarManager instance;
    private final List<CalendarEvent> events = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();
    private Calendar minDate, maxDate;
    private Locale locale = Locale.getDefault();

    public static synchronized CalendarManager getInstance(Context context) {
        if (instance == null) instance = new CalendarManager();
        return instance;
    }

    public List<CalendarEvent> getEvents() {
        return events;
    }

    public Locale getLocale() {
        return locale;
    }

    public void buildCal(Calendar minDate, Calendar maxDate, Locale locale) {
        this.minDate = day(minDate);
        this.maxDate = day(maxDate);
        this.locale = locale;
    }

    /** Adds the events, each placed on its first day, and refreshes the agenda. */
    public void loadEvents(List<CalendarEvent> eventList) {
        for (CalendarEvent event : eventList) {
            // Each event goes only on the day its start time falls in, whereas the real library
            // copies an event onto every day from its start to its end.
            Calendar day = day(event.getStartTime());
            event.setInstanceDay(day);
            event.setDayReference(new DayItem(day.getTime()));
            event.setWeekReference(new WeekItem(day.get(Calendar.WEEK_OF_YEAR), day.get(Calendar.YEAR)));
            events.add(event);
        }
        for (Runnable l : new ArrayList<>(listeners)) l.run();
    }

    /** The days from the first to the last of the range and of the events. */
    public List<DayItem> getDays() {
        List<DayItem> days = new ArrayList<>();
        Calendar first = minDate, last = maxDate;
        for (CalendarEvent e : events) {
            Calendar d = day(e.getStartTime());
            if (first == null || d.before(first)) first = d;
            if (last == null || d.after(last)) last = d;
        }
        if (first == null) return days;
        for (Calendar d = (Calendar) first.clone(); !d.after(last); d.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add(new DayItem(d.getTime()));
        }
        return days;
    }

    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    static Calendar day(Calendar time) {
        Calendar day = (Calendar) time.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
