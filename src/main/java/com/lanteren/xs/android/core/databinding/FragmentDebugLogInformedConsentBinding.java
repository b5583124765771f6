/*
 * Binds the debug log informed consent layout, a ConstraintLayout root with a WebView and a
 * guideline. bind finds the WebView first and the guideline second. Whichever is absent first ends
 * the labeled block and is named in a NullPointerException; otherwise both go, with the cast root,
 * to the private constructor.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDebugLogInformedConsentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Exposed as found; the binding configures nothing on it.
   */
  @NonNull
  public final WebView debugLogsConsentWebview;

  @NonNull
  public final Guideline guideline4;

  private FragmentDebugLogInformedConsentBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView debugLogsConsentWebview, @NonNull Guideline guideline4) {
    this.rootView = rootView;
    this.debugLogsConsentWebview = debugLogsConsentWebview;
    this.guideline4 = guideline4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebugLogInformedConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDebugLogInformedConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_debug_log_informed_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDebugLogInformedConsentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which missing view is reported: if both are absent, only
      // debug_logs_consent_webview appears in the message.
      id = R.id.debug_logs_consent_webview;
      WebView debugLogsConsentWebview = ViewBindings.findChildViewById(rootView, id);
      if (debugLogsConsentWebview == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      return new FragmentDebugLogInformedConsentBinding((ConstraintLayout) rootView,
          debugLogsConsentWebview, guideline4);
    }
    // Only reached through a break, when id holds the id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
