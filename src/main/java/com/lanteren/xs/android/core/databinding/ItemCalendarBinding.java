/*
 * Binds the item_calendar layout by inflating it straight into a required parent. Unlike the other
 * bindings there is no single-argument inflate, and the binding's root is that parent rather than
 * a view of its own.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCalendarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AgendaCalendarView agendaCalendarView;

  private ItemCalendarBinding(@NonNull View rootView,
      @NonNull AgendaCalendarView agendaCalendarView) {
    this.rootView = rootView;
    this.agendaCalendarView = agendaCalendarView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent cannot be optional here, because the layout's views are attached to it and it becomes
    // the binding's root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout to parent and returns parent. bind is then
    // called on parent, so the calendar view is searched among parent's descendants.
    inflater.inflate(R.layout.item_calendar, parent);
    return bind(parent);
  }

  @NonNull
  public static ItemCalendarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.agenda_calendar_view;
      AgendaCalendarView agendaCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (agendaCalendarView == null) {
        break missingId;
      }

      // rootView is kept as a plain View with no cast, so getRoot returns whatever view was passed
      // to bind.
      return new ItemCalendarBinding(rootView, agendaCalendarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
