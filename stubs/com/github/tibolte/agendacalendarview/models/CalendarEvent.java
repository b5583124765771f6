// Replacement for the agenda calendar view library (com.github.tibolte.agendacalendarview, no registry
// serves it): an event the agenda shows, placed on the day it starts.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public interface CalendarEvent {
    long getId();

    int getColor();

    String getTitle();

    Calendar getStartTime();

    Calendar getEndTime();

    Calendar getInstanceDay();

    void setInstanceDay(Calendar instanceDay);

    DayItem getDayReference();

    void setDayReference(DayItem dayReference);

    WeekItem getWeekReference();

    void setWeekReference(WeekItem weekReference);

    CalendarEvent copy();
}
