/*
 * Binds the webview_informedconsent_background_location layout: a RelativeLayout root with a
 * divider view, a checkbox for background location access and an included web view layout. bind
 * finds the three children in order, throwing on the first missing ID. It then binds the included
 * layout with WebviewBinding, so its inner views are reachable through webViewLayout. inflate
 * builds the tree from the resource and can attach it before calling bind.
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

public final class WebviewInformedconsentBackgroundLocationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View dividerCrash;

  /**
   * checkbox to grant background location access
   */
  @NonNull
  public final CheckBox grantBackgroundLocation;

  /**
   * Nested binding for the included layout; its getRoot is the view found under
   * R.id.webViewLayout, not this binding's root.
   */
  @NonNull
  public final WebviewBinding webViewLayout;

  private WebviewInformedconsentBackgroundLocationBinding(@NonNull RelativeLayout rootView,
      @NonNull View dividerCrash, @NonNull CheckBox grantBackgroundLocation,
      @NonNull WebviewBinding webViewLayout) {
    this.rootView = rootView;
    this.dividerCrash = dividerCrash;
    this.grantBackgroundLocation = grantBackgroundLocation;
    this.webViewLayout = webViewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewInformedconsentBackgroundLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewInformedconsentBackgroundLocationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.webview_informedconsent_background_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewInformedconsentBackgroundLocationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.dividerCrash;
      View dividerCrash = ViewBindings.findChildViewById(rootView, id);
      if (dividerCrash == null) {
        break missingId;
      }

      id = R.id.grantBackgroundLocation;
      CheckBox grantBackgroundLocation = ViewBindings.findChildViewById(rootView, id);
      if (grantBackgroundLocation == null) {
        break missingId;
      }

      id = R.id.webViewLayout;
      View webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }
      // Binding the included view can throw on its own, so a missing webViewPlaceholder reports
      // that ID rather than webViewLayout; the included view must also be a RelativeLayout.
      WebviewBinding webViewLayoutBinding = WebviewBinding.bind(webViewLayout);

      return new WebviewInformedconsentBackgroundLocationBinding((RelativeLayout) rootView, dividerCrash, grantBackgroundLocation,
          webViewLayoutBinding);
    }
    // Reached only from the three checks above; id still holds the lookup that returned null, e.g.
    // R.id.grantBackgroundLocation when the divider was found but the checkbox was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
