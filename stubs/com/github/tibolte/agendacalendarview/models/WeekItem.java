// Replacement for the agenda calendar view library (com.github.tibolte.agendacalendarview, no registry
// serves it): the week an event's day lies in.
package com.github.tibolte.agendacalendarview.models;

public class WeekItem {
    private final int weekInYear;
    private final int year;

    public WeekItem(int weekInYear, int year) {
        this.weekInYear = weekInYear;
        this.year = year;
    }

    public int getWeekInYear() {
        return weekInYear;
    }

    public int getYear() {
        return year;
    }
}
