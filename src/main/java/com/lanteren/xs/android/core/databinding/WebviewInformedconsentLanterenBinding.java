/*
 * Gives typed access to a layout holding a checkbox, a divider and a nested web view section. Both
 * inflate overloads build the tree first and then call bind. bind finds the three children by id,
 * wraps the section in a WebviewBinding and returns one holder. A missing child ends binding with
 * an exception that names that child's resource name.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the webview_informedconsent_lanteren layout. Its root must be a RelativeLayout,
 * and all three children are required.
 */
public final class WebviewInformedconsentLanterenBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout so getRoot returns that type and callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox crashSwitch;

  @NonNull
  public final View dividerCrash;

  @NonNull
  public final WebviewBinding webViewLayout;

  private WebviewInformedconsentLanterenBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox crashSwitch, @NonNull View dividerCrash,
      @NonNull WebviewBinding webViewLayout) {
    this.rootView = rootView;
    this.crashSwitch = crashSwitch;
    this.dividerCrash = dividerCrash;
    this.webViewLayout = webViewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewInformedconsentLanterenBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order crashSwitch, dividerCrash, webViewLayout; the first one missing
    // breaks to the error path with its id still stored in id.
    missingId: {
      id = R.id.crashSwitch;
      CheckBox crashSwitch = ViewBindings.findChildViewById(rootView, id);
      if (crashSwitch == null) {
        break missingId;
      }

      id = R.id.dividerCrash;
      View dividerCrash = ViewBindings.findChildViewById(rootView, id);
      if (dividerCrash == null) {
        break missingId;
      }

      id = R.id.webViewLayout;
      View webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }
      WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

      // The cast runs only after all three children are found; if the root is not a
      // RelativeLayout, this throws ClassCastException rather than the missing-view error.
      return new WebviewInformedconsentLanterenBinding((RelativeLayout) rootView, crashSwitch,
          dividerCrash, binding_webViewLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static WebviewInformedconsentLanterenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewInformedconsentLanterenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches manually below so bind receives the inflated root, not the parent;
    // a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.webview_informedconsent_lanteren, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
