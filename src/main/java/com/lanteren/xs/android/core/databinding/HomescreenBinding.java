/*
 * Wraps the views of the homescreen layout in typed fields. Either inflate method builds the view
 * tree and passes its root to bind, which looks up each required child by id and throws at once if
 * one is absent. The root serves both as getRoot and as the homeScreen field, so both refer to one
 * object.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomescreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout homeScreen;

  @NonNull
  public final FloatingActionButton message;

  @NonNull
  public final LinearLayout uiContainer;

  private HomescreenBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout homeScreen,
      @NonNull FloatingActionButton message, @NonNull LinearLayout uiContainer) {
    this.rootView = rootView;
    this.homeScreen = homeScreen;
    this.message = message;
    this.uiContainer = uiContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomescreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from parent
    // while still returning the layout's own root for bind. Attaching is then done by hand, so
    // when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.homescreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id in id, so a break leaves id naming the view that was not
    // found. For example, if message is found but ui_container is not, the exception names the
    // ui_container id.
    missingId: {
      // The root is cast rather than looked up, so a root that is not a CoordinatorLayout throws
      // ClassCastException here before any child lookup.
      CoordinatorLayout homeScreen = (CoordinatorLayout) rootView;

      id = R.id.message;
      FloatingActionButton message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.ui_container;
      LinearLayout uiContainer = ViewBindings.findChildViewById(rootView, id);
      if (uiContainer == null) {
        break missingId;
      }

      return new HomescreenBinding((CoordinatorLayout) rootView, homeScreen, message, uiContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
