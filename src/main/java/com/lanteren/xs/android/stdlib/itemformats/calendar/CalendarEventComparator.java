/*
 * Orders calendar events by start time alone, using one shared instance that is created on first
 * use. Events with equal starts compare as 0, whatever their end times or ids.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

import java.util.Comparator;

public class CalendarEventComparator implements java.util.Comparator<CalendarEvent> {

  private static CalendarEventComparator mInstance = null;
  public static CalendarEventComparator getInstance() {
    if (mInstance == null) {
      mInstance = new CalendarEventComparator();
    }
    return mInstance;
  }

  @Override
  public int compare(CalendarEvent myCalendarEvent, CalendarEvent myCalendarEvent2) {
    // before and after compare instants, so equal instants in different time zones give 0.
    if (myCalendarEvent.getStartTime().before(myCalendarEvent2.getStartTime())) {
      return -1;
    } else if (myCalendarEvent.getStartTime().after(myCalendarEvent2.getStartTime())) {
      return +1;
    }
    return 0;
  }
}
