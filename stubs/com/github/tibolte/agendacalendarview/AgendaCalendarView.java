// Replacement for the agenda calendar view library (com.github.tibolte.agendacalendarview, no registry
// serves it): an agenda list of the days that have events, each day's events below it drawn by the event
// renderer for their class; a month header (the calendar view) and a floating day indicator can be shown.
// Taps on a day or an event and scrolling to a day go to the CalendarPickerController.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.github.tibolte.agendacalendarview.render.EventRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AgendaCalendarView extends LinearLayout {
    private final TextView month;
    private final TextView indicator;
    private final ListView list;
    private final List<Object> rows = new ArrayList<>();
    private final List<EventRenderer<?>> renderers = new ArrayList<>();
    private final Runnable refresh = this::refresh;
    private CalendarManager manager;
    private CalendarPickerController controller;
    private boolean floatingIndicator = true;
    private DayItem shownDay;

    public AgendaCalendarView(Context context) {
        this(context, null);
    }

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        month = new TextView(context);
        month.setPadding(pad, pad, pad, pad);
        month.setTypeface(Typeface.DEFAULT_BOLD);
        addView(month);
        FrameLayout frame = new FrameLayout(context);
        list = new ListView(context);
        frame.addView(list);
        indicator = new TextView(context);
        indicator.setPadding(pad, pad / 2, pad, pad / 2);
        indicator.setBackgroundColor(0xCC424242);
        indicator.setTextColor(0xFFFFFFFF);
        indicator.setVisibility(GONE);
        frame.addView(indicator, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        addView(frame, new LayoutParams(-1, 0, 1));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (controller == null) return;
            Object row = rows.get(position);
            if (row instanceof DayItem) controller.onDaySelected((DayItem) row);
            else controller.onEventSelected((CalendarEvent) row);
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (floatingIndicator) indicator.setVisibility(scrollState == SCROLL_STATE_IDLE ? GONE : VISIBLE);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (first < rows.size()) showDay(dayOf(rows.get(first)));
            }
        });
    }

    /**
     * This only shows or hides the one-line month title, whereas the real library's calendar view
     * is a grid of week rows above the agenda.
     */
    public void enableCalenderView(boolean enable) {
        month.setVisibility(enable ? VISIBLE : GONE);
    }

    public void enableFloatingIndicator(boolean enable) {
        floatingIndicator = enable;
        if (!enable) indicator.setVisibility(GONE);
    }

    public void init(List<CalendarEvent> eventList, Calendar minDate, Calendar maxDate, Locale locale, CalendarPickerController controller) {
        this.controller = controller;
        manager = CalendarManager.getInstance(getContext());
        manager.buildCal(minDate, maxDate, locale);
        manager.getEvents().clear();
        manager.removeListener(refresh);
        manager.addListener(refresh);
        manager.loadEvents(eventList);
    }

    public void addEventRenderer(EventRenderer<?> renderer) {
        renderers.add(renderer);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (manager != null) manager.removeListener(refresh);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (manager != null) {
            manager.removeListener(refresh);
            manager.addListener(refresh);
            refresh();
        }
    }

    private void refresh() {
        rows.clear();
        for (DayItem day : manager.getDays()) {
            List<CalendarEvent> events = new ArrayList<>();
            for (CalendarEvent e : manager.getEvents()) if (day.equals(e.getDayReference())) events.add(e);
            // Days without events are skipped here, whereas the real library lists every day of
            // the range and gives an empty day a placeholder "no events" item.
            if (events.isEmpty()) continue;
            rows.add(day);
            rows.addAll(events);
        }
        adapter.notifyDataSetChanged();
        if (!rows.isEmpty()) showDay(dayOf(rows.get(0)));
    }

    private static DayItem dayOf(Object row) {
        return row instanceof DayItem ? (DayItem) row : ((CalendarEvent) row).getDayReference();
    }

    private void showDay(DayItem day) {
        Locale locale = manager.getLocale();
        month.setText(new SimpleDateFormat("LLLL yyyy", locale).format(day.getDate()));
        indicator.setText(new SimpleDateFormat("EEE d", locale).format(day.getDate()));
        if (!day.equals(shownDay) && controller != null) controller.onScrollToDate(day.getCalendar());
        shownDay = day;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View eventView(CalendarEvent event, ViewGroup parent) {
        for (int i = renderers.size() - 1; i >= 0; i--) {
            EventRenderer renderer = renderers.get(i);
            if (renderer.getRenderType().isInstance(event)) {
                View view = LayoutInflater.from(getContext()).inflate(renderer.getEventLayout(), parent, false);
                renderer.render(view, event);
                return view;
            }
        }
        TextView text = new TextView(getContext());
        text.setText(event.getTitle());
        text.setBackgroundColor(event.getColor());
        return text;
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof CalendarEvent) return eventView((CalendarEvent) row, parent);
            TextView header = new TextView(getContext());
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            header.setPadding(pad, pad, pad, pad / 2);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setText(new SimpleDateFormat("EEEE, d MMMM", manager.getLocale()).format(((DayItem) row).getDate()));
            return header;
        }
    };
}
