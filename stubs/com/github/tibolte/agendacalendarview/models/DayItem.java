// Replacement for the agenda calendar view library (com.github.tibolte.agendacalendarview, no registry
// serves it): one day of the agenda.
package com.github.tibolte.agendacalendarview.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

public class DayItem implements Parcelable {
    private final Date date;

    public DayItem(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DayItem && ((DayItem) o).date.equals(date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date.getTime());
    }

    public static final Creator<DayItem> CREATOR = new Creator<DayItem>() {
        @Override
        public DayItem createFromParcel(Parcel source) {
            return new DayItem(new Date(source.readLong()));
        }

        @Override
        public DayItem[] newArray(int size) {
            return new DayItem[size];
        }
    };
}
