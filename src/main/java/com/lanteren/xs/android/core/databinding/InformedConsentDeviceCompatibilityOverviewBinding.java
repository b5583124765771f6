/*
 * Binds the informed_consent_device_compatibility_overview layout under a ConstraintLayout root: a
 * guideline, a skip button and an included web view layout. bind checks the three ids in order and
 * throws, naming the first missing one. The included view is wrapped with WebviewBinding, so
 * callers reach it through a nested binding.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InformedConsentDeviceCompatibilityOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final Button skipDeviceInformation;

  @NonNull
  public final WebviewBinding webViewLayout;

  private InformedConsentDeviceCompatibilityOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline10, @NonNull Button skipDeviceInformation,
      @NonNull WebviewBinding webViewLayout) {
    this.rootView = rootView;
    this.guideline10 = guideline10;
    this.skipDeviceInformation = skipDeviceInformation;
    this.webViewLayout = webViewLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InformedConsentDeviceCompatibilityOverviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformedConsentDeviceCompatibilityOverviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false returns the layout's own root for bind.
    // Attachment happens separately, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.informed_consent_device_compatibility_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformedConsentDeviceCompatibilityOverviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run guideline10, then skip_device_information, then webViewLayout. For example,
    // if the guideline is found but the skip button is missing, the exception names
    // skip_device_information and the web view is never searched for.
    missingId: {
      id = R.id.guideline10;
      Guideline guideline10 = ViewBindings.findChildViewById(rootView, id);
      if (guideline10 == null) {
        break missingId;
      }

      id = R.id.skip_device_information;
      Button skipDeviceInformation = ViewBindings.findChildViewById(rootView, id);
      if (skipDeviceInformation == null) {
        break missingId;
      }

      id = R.id.webViewLayout;
      View webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }
      // Only the outer included view is checked here; the returned nested binding is what callers
      // see as webViewLayout.
      WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

      // The root is cast after all lookups succeed, so a non-ConstraintLayout root throws
      // ClassCastException rather than the missing-id exception.
      return new InformedConsentDeviceCompatibilityOverviewBinding((ConstraintLayout) rootView,
          guideline10, skipDeviceInformation, binding_webViewLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
