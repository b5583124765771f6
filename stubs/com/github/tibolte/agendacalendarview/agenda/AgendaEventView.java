// Replacement for the agenda calendar view library (com.github.tibolte.agendacalendarview, no registry
// serves it): the root of an event's row in the agenda, its lines stacked unless the layout says otherwise.
package com.github.tibolte.agendacalendarview.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AgendaEventView extends LinearLayout {
    public AgendaEventView(Context context) {
        this(context, null);
    }

    public AgendaEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }
}
