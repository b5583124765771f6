/*
 * Binds the item_calendar_add_entry layout: a CoordinatorLayout root holding a floating action
 * button and an agenda calendar view. inflate builds the tree and hands its root to bind, which
 * finds the two children by id in order and throws naming the first one missing. The
 * coordinatorLayout field and getRoot return the same root object.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCalendarAddEntryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addCalendarEntry;

  @NonNull
  public final AgendaCalendarView agendaCalendarView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  private ItemCalendarAddEntryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addCalendarEntry,
      @NonNull AgendaCalendarView agendaCalendarView,
      @NonNull CoordinatorLayout coordinatorLayout) {
    this.rootView = rootView;
    this.addCalendarEntry = addCalendarEntry;
    this.agendaCalendarView = agendaCalendarView;
    this.coordinatorLayout = coordinatorLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarAddEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarAddEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false returns the layout root for bind. The root
    // is attached afterwards only when asked, and that path requires a non-null parent.
    View root = inflater.inflate(R.layout.item_calendar_add_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarAddEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // For example, if add_calendar_entry is found but agenda_calendar_view is not, id holds
    // agenda_calendar_view at the break and the exception reports that name.
    missingId: {
      id = R.id.add_calendar_entry;
      FloatingActionButton addCalendarEntry = ViewBindings.findChildViewById(rootView, id);
      if (addCalendarEntry == null) {
        break missingId;
      }

      id = R.id.agenda_calendar_view;
      AgendaCalendarView agendaCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (agendaCalendarView == null) {
        break missingId;
      }

      // The root is cast only after both children were found. A root that is not a
      // CoordinatorLayout therefore throws ClassCastException here rather than the missing-id
      // exception.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      return new ItemCalendarAddEntryBinding((CoordinatorLayout) rootView, addCalendarEntry,
          agendaCalendarView, coordinatorLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
