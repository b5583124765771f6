/*
 * Binds the debug layout, a LinearLayout root with four buttons. bind looks up button1 through
 * button4 by id in that order and stops with a NullPointerException naming the first one absent.
 * Otherwise it wraps the buttons with the root; linearLayout1 is not looked up but is the root
 * itself. Both inflate overloads end in bind, so callers get either a fully populated binding or
 * an exception.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  /**
   * Same object as rootView: bind casts the root instead of searching for an id.
   */
  @NonNull
  public final LinearLayout linearLayout1;

  private DebugBinding(@NonNull LinearLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull Button button3, @NonNull Button button4,
      @NonNull LinearLayout linearLayout1) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.linearLayout1 = linearLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false is passed whatever attachToParent says, so the inflater uses parent only for layout
    // params; attachment happens in the next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break means a button was missing and id still holds its resource id.
    missingId: {
      id = R.id.button1;
      Button button1 = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      // The cast happens after all four buttons are found, so a root that is not a LinearLayout is
      // only detected when every button exists.
      LinearLayout linearLayout1 = (LinearLayout) rootView;

      return new DebugBinding((LinearLayout) rootView, button1, button2, button3, button4,
          linearLayout1);
    }
    // Builds the message from the resource name, e.g. one ending in id/button3 when button3 alone
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
