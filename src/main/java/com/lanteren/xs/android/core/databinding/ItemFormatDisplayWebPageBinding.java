/*
 * Collects the reload ImageButton and the LanterenWebView from item_format_display_web_page under
 * a ConstraintLayout root. Both inflate overloads end in bind, which finds the two children and
 * fails with the name of the first one missing. Otherwise it returns a binding holding both views.
 * Wiring the button to the web view is not done here; callers use the public fields.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFormatDisplayWebPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton displayWebPageReloadButton;

  @NonNull
  public final LanterenWebView displayWebPageWebview;

  private ItemFormatDisplayWebPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton displayWebPageReloadButton,
      @NonNull LanterenWebView displayWebPageWebview) {
    this.rootView = rootView;
    this.displayWebPageReloadButton = displayWebPageReloadButton;
    this.displayWebPageWebview = displayWebPageWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormatDisplayWebPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached result: with no parent, the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormatDisplayWebPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. The parent only shapes
    // layout params, and addView below performs the single attachment, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.item_format_display_web_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormatDisplayWebPageBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      // The button is looked up first, so if both views are absent the exception names
      // display_web_page_reload_button.
      id = R.id.display_web_page_reload_button;
      ImageButton displayWebPageReloadButton = ViewBindings.findChildViewById(rootView, id);
      if (displayWebPageReloadButton == null) {
        break missingId;
      }

      id = R.id.display_web_page_webview;
      LanterenWebView displayWebPageWebview = ViewBindings.findChildViewById(rootView, id);
      if (displayWebPageWebview == null) {
        break missingId;
      }

      // The cast comes last, so a root of some other ViewGroup type that still holds both children
      // gets ClassCastException here.
      return new ItemFormatDisplayWebPageBinding((ConstraintLayout) rootView,
          displayWebPageReloadButton, displayWebPageWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
