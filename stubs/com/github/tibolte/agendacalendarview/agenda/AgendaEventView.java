// Replacement for the agenda calendar view library (com.github.tibolte.agendacalendarview, no registry
// serves it): the root of an event's row in the agenda.
package com.github.tibolte.agendacalendarview.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AgendaEventView extends LinearLayout {
    public AgendaEventView(Context context) {
        super(context);
    }

    public AgendaEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
