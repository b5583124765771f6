/*
 * Represents one dated agenda event for the agenda calendar view and moves it between three forms:
 * live objects, Gson JSON and Android Parcels. JSON goes through one lazily built Gson shared by
 * the static helpers. That Gson hands event fields to DateCalendarEventSerializer and every
 * Calendar to LanterenCalendarSerializer. Ordering, hashing and equality all rest on the id alone,
 * so sets built from JSON are sorted by id and collapse events that share an id. The instance day
 * and the day and week references are view state that the JSON form never carries.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.github.tibolte.agendacalendarview.models.WeekItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Set;
import java.util.SortedSet;

public class DateCalendarEvent implements CalendarEvent, Parcelable, Comparable {
    /**
     * Orders by ascending id. The cast is unchecked, so comparing with any other type throws
     * ClassCastException. Equal ids give 0, which keeps ordering in line with equals and hashCode.
     */
    public int compareTo(Object another) {
        DateCalendarEvent v = (DateCalendarEvent) another;
        if (v.getId()<getId()) {
            return 1;
        } else if (v.getId()>getId()) {
            return -1;
        }
        return 0;
    }

    public static DateCalendarEvent getDateCalendarEventFromJson(String json) {
        return getDateCalendarGson().fromJson(json, DateCalendarEvent.class);
    }
    /**
     * Built on the first call to getDateCalendarGson and then reused by every static JSON helper
     * here.
     */
    private static Gson dateCalendarGson;


    private static Gson getDateCalendarGson() {
        if (dateCalendarGson == null) {
            // The hierarchy adapter also covers Calendar subclasses such as GregorianCalendar. The
            // event adapter writes only id, title, start and end, so color and instance day are
            // lost in JSON.
            dateCalendarGson = new GsonBuilder().
                    registerTypeHierarchyAdapter(Calendar.class, new LanterenCalendarSerializer()).
                    registerTypeAdapter(DateCalendarEvent.class, new DateCalendarEventSerializer()).
                    excludeFieldsWithoutExposeAnnotation().create();
        }
        return dateCalendarGson;
    }

    /**
     * A sorted set compares its elements with compareTo, so they come back ordered by id and a
     * repeated id keeps a single event.
     */
    public static SortedSet<CalendarEvent> getDateCalendarSetFromJson(String json) {
        return getDateCalendarGson().fromJson(json, getDateCalendarType());
    }

    private static Type typeInstance;

    private static Type getDateCalendarType() {
        if (typeInstance == null) {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds DateCalendarEvent elements through the registered adapter.
            typeInstance = new TypeToken<SortedSet<DateCalendarEvent>>() {
            }.getType();
        }
        return typeInstance;
    }

    public static String getJson(CalendarEvent dateCalendarEvent) {
        return getDateCalendarGson().toJson(dateCalendarEvent);
    }
    public static String getJson(Set<CalendarEvent> dateCalendarEvent) {
        return getDateCalendarGson().toJson(dateCalendarEvent);
    }
    private long mId;
    private String mTitle;
    private int mColor;

    /**
     * The day the event is listed under; setInstanceDay trims it to midnight. Neither JSON nor a
     * Parcel carries it.
     */
    private Calendar mInstanceDay;
    private Calendar mStartTime;
    private Calendar mEndTime;

    /**
     * Links back into the agenda's day and week models; only the day reference is written to a
     * Parcel.
     */
    private DayItem mDayReference;
    private WeekItem mWeekReference;


    public DateCalendarEvent(long id, String title, Calendar startTime, Calendar endTime) {
        mId = id;
        mTitle = title;
        // The default color is read from app resources through the application instance, so that
        // instance must exist. Events rebuilt from JSON always take this color.
        mColor = ContextCompat.getColor(lanterenXS.getInstance(), R.color.primary_color_dark);
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public DateCalendarEvent(long id, String title, int color, Calendar startTime, Calendar endTime) {
        mId = id;
        mTitle = title;
        mColor = color;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * Shares the source's start and end Calendar objects rather than cloning them. The instance
     * day and both references stay null on the copy.
     */
    public DateCalendarEvent(DateCalendarEvent event) {
        mId = event.getId();
        mColor = event.getColor();
        mTitle = event.getTitle();
        mStartTime = event.getStartTime();
        mEndTime = event.getEndTime();
    }

    public long getId() {
        return mId;
    }

    public int getColor() {
        return mColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public Calendar getInstanceDay() {
        return mInstanceDay;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public DayItem getDayReference() {
        return mDayReference;
    }

    public WeekItem getWeekReference() {
        return mWeekReference;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Mutates the passed Calendar in place and throws on null. HOUR_OF_DAY is cleared, so the day
     * sits at midnight whatever the time held.
     */
    public void setInstanceDay(Calendar instanceDay) {
        mInstanceDay = instanceDay;

        // Just use days
        mInstanceDay.set(Calendar.HOUR_OF_DAY, 0);
        mInstanceDay.set(Calendar.MINUTE, 0);
        mInstanceDay.set(Calendar.SECOND, 0);
        mInstanceDay.set(Calendar.MILLISECOND, 0);
    }

    public void setStartTime(Calendar startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(Calendar endTime) {
        mEndTime = endTime;
    }

    public void setDayReference(DayItem dayReference) {
        mDayReference = dayReference;
    }

    public void setWeekReference(WeekItem weekReference) {
        mWeekReference = weekReference;
    }

    @Override
    public String toString() {
        return "DateCalenderEvent{" +
                "title='" + mTitle +
                "}";
    }

    public static final Parcelable.Creator<DateCalendarEvent> CREATOR = new Parcelable.Creator<DateCalendarEvent>() {
        @Override
        public DateCalendarEvent createFromParcel(Parcel source) {
            return new DateCalendarEvent(source);
        }

        @Override
        public DateCalendarEvent[] newArray(int size) {
            return new DateCalendarEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the id, matching compareTo, so changing a title or time does
        // not change an event's set membership.
        return Long.valueOf(this.getId()).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DateCalendarEvent) {
            DateCalendarEvent other = (DateCalendarEvent) o;
            return this.getId() == other.getId();
        } else {
            return false;
        }
    }

    /**
     * Only id, color, title, day reference, start and end travel through a Parcel; instance day
     * comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeInt(this.mColor);
        dest.writeString(this.mTitle);
        dest.writeParcelable(mDayReference, flags);
        // Calendar is Serializable, so start and end go through Java serialization rather than the
        // Parcelable path.
        dest.writeSerializable(this.mStartTime);
        dest.writeSerializable(this.mEndTime);
    }

    /**
     * Read order must match writeToParcel exactly: long, int, string, parcelable, serializable,
     * serializable.
     */
    protected DateCalendarEvent(Parcel in) {
        this.mId = in.readLong();
        this.mColor = in.readInt();
        this.mTitle = in.readString();
        // DayItem's own class loader lets the Parcel find that class when unmarshalling.
        this.mDayReference = in.readParcelable(DayItem.class.getClassLoader());
        this.mStartTime = (Calendar) in.readSerializable();
        this.mEndTime = (Calendar) in.readSerializable();
    }

    @Override
    public CalendarEvent copy() {
        return new DateCalendarEvent(this);
    }
}
