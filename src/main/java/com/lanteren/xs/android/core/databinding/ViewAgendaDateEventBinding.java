/*
 * Gives typed access to the view_agenda_date_event layout, whose root is an AgendaEventView
 * holding a description container and two text views for the event's time and title. inflate
 * builds the tree and passes the root to bind. bind checks the three children in order and throws
 * on the first missing one, naming its resource ID.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.tibolte.agendacalendarview.agenda.AgendaEventView;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewAgendaDateEventBinding implements ViewBinding {
  @NonNull
  private final AgendaEventView rootView;

  @NonNull
  public final LinearLayout eventDescriptionContainer;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final TextView eventTitle;

  private ViewAgendaDateEventBinding(@NonNull AgendaEventView rootView,
      @NonNull LinearLayout eventDescriptionContainer, @NonNull TextView eventTime,
      @NonNull TextView eventTitle) {
    this.rootView = rootView;
    this.eventDescriptionContainer = eventDescriptionContainer;
    this.eventTime = eventTime;
    this.eventTitle = eventTitle;
  }

  @Override
  @NonNull
  public AgendaEventView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAgendaDateEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAgendaDateEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, since addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.view_agenda_date_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAgendaDateEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.event_description_container;
      // Held in a local named linearLayout but stored as eventDescriptionContainer, by its
      // position in the constructor's arguments.
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.event_time;
      TextView eventTime = ViewBindings.findChildViewById(rootView, id);
      if (eventTime == null) {
        break missingId;
      }

      id = R.id.event_title;
      TextView eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      // The root is cast, not searched for; if the layout root is not an AgendaEventView this
      // throws ClassCastException even though all children were found.
      return new ViewAgendaDateEventBinding((AgendaEventView) rootView, linearLayout, eventTime,
          eventTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
