// Replacement for the agenda calendar view library (com.github.tibolte.agendacalendarview, no registry
// serves it): draws the events of one class into the views of its layout.
package com.github.tibolte.agendacalendarview.render;

import android.view.View;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

import java.lang.reflect.ParameterizedType;

public abstract class EventRenderer<T extends CalendarEvent> {
    public abstract void render(View view, T event);

    public abstract int getEventLayout();

    /** The event class named by the subclass's type argument. */
    @SuppressWarnings("unchecked")
    public Class<T> getRenderType() {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
