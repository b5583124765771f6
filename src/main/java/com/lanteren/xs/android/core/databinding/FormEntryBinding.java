/*
 * Binds the form_entry layout, a RelativeLayout root that holds navigation buttons, a scrolling
 * form area, a page indicator, progress views and a floating action button. bind looks up eleven
 * children by id in a fixed order, each cast to the type the layout declares, and exposes the root
 * a second time as webViewRelativeLayout. The first id not found aborts with a
 * NullPointerException naming it; a view of the wrong widget type surfaces as ClassCastException
 * at the matching cast. Both inflate overloads funnel into bind, and the private constructor only
 * stores the results.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.CircleIndicator;
import com.rey.material.widget.ProgressView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormEntryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final FrameLayout coloredPadding;

  @NonNull
  public final RelativeLayout formEntryLayout;

  /**
   * A LinearLayout found under the id formEntryProgress, separate from the ProgressView held in
   * pbHeaderProgress.
   */
  @NonNull
  public final LinearLayout formEntryProgress;

  @NonNull
  public final ScrollView formScrollview;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final CircleIndicator indicator;

  /**
   * Typed as the com.rey.material ProgressView, not the platform ProgressBar, so calls on it
   * follow that library's API.
   */
  @NonNull
  public final ProgressView pbHeaderProgress;

  @NonNull
  public final RelativeLayout rl;

  /**
   * Typed as FloatingActionButton; bind casts the view found under scrollIndicatorGroup to that
   * class.
   */
  @NonNull
  public final FloatingActionButton scrollIndicatorGroup;

  @NonNull
  public final RelativeLayout toolbar;

  /**
   * Not a child: bind stores the root here, so it is the same RelativeLayout as rootView.
   */
  @NonNull
  public final RelativeLayout webViewRelativeLayout;

  private FormEntryBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
      @NonNull FrameLayout coloredPadding, @NonNull RelativeLayout formEntryLayout,
      @NonNull LinearLayout formEntryProgress, @NonNull ScrollView formScrollview,
      @NonNull ImageButton forwardButton, @NonNull CircleIndicator indicator,
      @NonNull ProgressView pbHeaderProgress, @NonNull RelativeLayout rl,
      @NonNull FloatingActionButton scrollIndicatorGroup, @NonNull RelativeLayout toolbar,
      @NonNull RelativeLayout webViewRelativeLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.coloredPadding = coloredPadding;
    this.formEntryLayout = formEntryLayout;
    this.formEntryProgress = formEntryProgress;
    this.formScrollview = formScrollview;
    this.forwardButton = forwardButton;
    this.indicator = indicator;
    this.pbHeaderProgress = pbHeaderProgress;
    this.rl = rl;
    this.scrollIndicatorGroup = scrollIndicatorGroup;
    this.toolbar = toolbar;
    this.webViewRelativeLayout = webViewRelativeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate that uses parent only for layout params; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.form_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormEntryBinding bind(@NonNull View rootView) {
    int id;
    // Every step sets id before searching, so after a break id names the first missing view in
    // this order. For example, if only toolbar is absent, the ten earlier lookups succeed and the
    // message names toolbar.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.coloredPadding;
      FrameLayout coloredPadding = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (coloredPadding == null) {
        break missingId;
      }

      id = R.id.formEntryLayout;
      RelativeLayout formEntryLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (formEntryLayout == null) {
        break missingId;
      }

      id = R.id.formEntryProgress;
      LinearLayout formEntryProgress = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (formEntryProgress == null) {
        break missingId;
      }

      id = R.id.form_scrollview;
      ScrollView formScrollview = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (formScrollview == null) {
        break missingId;
      }

      id = R.id.forward_button;
      ImageButton forwardButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.indicator;
      CircleIndicator indicator = (CircleIndicator) ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.pbHeaderProgress;
      ProgressView pbHeaderProgress = (ProgressView) ViewBindings.findChildViewById(rootView, id);
      if (pbHeaderProgress == null) {
        break missingId;
      }

      id = R.id.rl;
      RelativeLayout rl = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rl == null) {
        break missingId;
      }

      id = R.id.scrollIndicatorGroup;
      // A view under this id that is not a FloatingActionButton throws ClassCastException here,
      // not the missing-view error.
      FloatingActionButton scrollIndicatorGroup = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (scrollIndicatorGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Taken after all eleven lookups, so the root's type is only checked once every child has
      // been found.
      RelativeLayout webViewRelativeLayout = (RelativeLayout) rootView;

      return new FormEntryBinding((RelativeLayout) rootView, backButton, coloredPadding,
          formEntryLayout, formEntryProgress, formScrollview, forwardButton, indicator,
          pbHeaderProgress, rl, scrollIndicatorGroup, toolbar, webViewRelativeLayout);
    }
    // getResourceName gives a readable package:id/entry name, so the message identifies which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
