/*
 * Binds the informed_consent_device_compatibility layout, whose RelativeLayout root contains an
 * included web view layout. bind finds that included view by id and wraps it with WebviewBinding,
 * so callers get a nested binding rather than a plain View. The root itself doubles as
 * webViewRelativeLayout.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InformedConsentDeviceCompatibilityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebviewBinding webViewLayout;

  @NonNull
  public final RelativeLayout webViewRelativeLayout;

  private InformedConsentDeviceCompatibilityBinding(@NonNull RelativeLayout rootView,
      @NonNull WebviewBinding webViewLayout, @NonNull RelativeLayout webViewRelativeLayout) {
    this.rootView = rootView;
    this.webViewLayout = webViewLayout;
    this.webViewRelativeLayout = webViewRelativeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InformedConsentDeviceCompatibilityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformedConsentDeviceCompatibilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.informed_consent_device_compatibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformedConsentDeviceCompatibilityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This is the only lookup, so the exception below is reached only when the webViewLayout id
      // is absent from the root's descendants.
      id = R.id.webViewLayout;
      View webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }
      // The found view becomes the root that WebviewBinding.bind works on, and the nested binding
      // is what the webViewLayout field exposes.
      WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

      // webViewRelativeLayout and rootView are the same object. A root that is not a
      // RelativeLayout throws ClassCastException here, after the child lookup has succeeded.
      RelativeLayout webViewRelativeLayout = (RelativeLayout) rootView;

      return new InformedConsentDeviceCompatibilityBinding((RelativeLayout) rootView,
          binding_webViewLayout, webViewRelativeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
