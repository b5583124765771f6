/*
 * Exposes the views of the timer_cardview layout: a CardView root holding a floating action button
 * and three text views for minutes, a separator and seconds. inflate builds the tree from the
 * resource and calls bind. bind resolves the children by ID and stops at the first one missing,
 * with an exception that names it. The card is reachable both through getRoot and through the
 * public timerItem field, which hold the same object.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TimerCardviewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Same instance as rootView; bind fills both from the root it is given.
   */
  @NonNull
  public final CardView timerItem;

  /**
   * minute part of the timer
   */
  @NonNull
  public final TextView timerMinutes;

  /**
   * second part of the timer
   */
  @NonNull
  public final TextView timerSeconds;

  /**
   * separator in timer - :
   */
  @NonNull
  public final TextView timerSeparator;

  private TimerCardviewBinding(@NonNull CardView rootView,
      @NonNull FloatingActionButton fab, @NonNull CardView timerItem,
      @NonNull TextView timerMinutes, @NonNull TextView timerSeconds,
      @NonNull TextView timerSeparator) {
    this.rootView = rootView;
    this.fab = fab;
    this.timerItem = timerItem;
    this.timerMinutes = timerMinutes;
    this.timerSeconds = timerSeconds;
    this.timerSeparator = timerSeparator;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimerCardviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimerCardviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.timer_cardview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimerCardviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before every lookup, so after a break it still holds the ID that failed, e.g.
    // R.id.timerSeconds when the minutes were found but the seconds were not.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // The cast comes before the remaining lookups, so a root that is not a CardView throws
      // ClassCastException even if later children are missing.
      CardView cardView = (CardView) rootView;

      id = R.id.timerMinutes;
      TextView timerMinutes = ViewBindings.findChildViewById(rootView, id);
      if (timerMinutes == null) {
        break missingId;
      }

      id = R.id.timerSeconds;
      TextView timerSeconds = ViewBindings.findChildViewById(rootView, id);
      if (timerSeconds == null) {
        break missingId;
      }

      id = R.id.timerSeparator;
      TextView timerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (timerSeparator == null) {
        break missingId;
      }

      return new TimerCardviewBinding((CardView) rootView, fab, cardView, timerMinutes,
          timerSeconds, timerSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
