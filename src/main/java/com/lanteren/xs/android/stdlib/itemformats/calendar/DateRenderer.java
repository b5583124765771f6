/*
 * Fills one agenda row for a DateCalendarEvent with its title, a start-to-end time line and the
 * event color as background. The placeholder event, whose title is the agenda's no-events string,
 * gets a special look.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.render.EventRenderer;
import com.lanteren.xs.android.core.R;

import java.text.SimpleDateFormat;

public class DateRenderer extends EventRenderer<DateCalendarEvent> {

    /**
     * The pattern gives 24-hour times; for example, a 14:05 start and 15:30 end render as "14:05 -
     * 15:30".
     */
    private SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");

    @Override
    public int getEventLayout() {
        return R.layout.view_agenda_date_event;
    }

    @Override
    public void render(View view, DateCalendarEvent event) {
        TextView textTitle = (TextView) view.findViewById(R.id.event_title);
        TextView textDetails = (TextView) view.findViewById(R.id.event_time);

        LinearLayout eventDescriptionContainer = (LinearLayout) view.findViewById(R.id.event_description_container);
        eventDescriptionContainer.setVisibility(View.VISIBLE);

        textTitle.setTextColor(view.getResources().getColor(android.R.color.black));
        textTitle.setText(event.getTitle());

        // The placeholder is recognised only by its title text, so a real event with that exact
        // title is also shown without times. A null title throws here.
        if(event.getTitle().equals(view.getResources().getString(com.lanteren.xs.android.core.fullfeature.R.string.agenda_event_no_events))){
            textTitle.setTextColor(view.getResources().getColor(android.R.color.black));
            textDetails.setVisibility(View.GONE);
        }else{
            textTitle.setTextColor(view.getResources().getColor(com.lanteren.xs.android.core.fullfeature.R.color.theme_text_icons));
            // Start and end must be non-null here, or format throws.
            textDetails.setText(hmFormat.format(event.getStartTime().getTime())+" - "+hmFormat.format(event.getEndTime().getTime()));
            textDetails.setVisibility(View.VISIBLE);
        }

        eventDescriptionContainer.setBackgroundColor(event.getColor());
        textDetails.setTextColor(view.getResources().getColor(com.lanteren.xs.android.core.fullfeature.R.color.theme_text_icons));
    }
}
