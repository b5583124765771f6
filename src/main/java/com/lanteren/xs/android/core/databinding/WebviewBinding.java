/*
 * Binds the webview layout, a RelativeLayout root holding a LanterenWebView. bind requires the web
 * view child and otherwise throws with its resource name; inflate builds the tree from the
 * resource and can attach it before binding. The root appears twice, as the private root and as
 * webViewRelativeLayout. WebviewInformedconsentBackgroundLocationBinding also builds this binding
 * for its included web view layout.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenWebView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LanterenWebView webViewPlaceholder;

  /**
   * Same object as getRoot returns; bind fills both from the one root view.
   */
  @NonNull
  public final RelativeLayout webViewRelativeLayout;

  private WebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull LanterenWebView webViewPlaceholder,
      @NonNull RelativeLayout webViewRelativeLayout) {
    this.rootView = rootView;
    this.webViewPlaceholder = webViewPlaceholder;
    this.webViewRelativeLayout = webViewRelativeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching, if asked for, happens in the next step, which needs a non-null parent.
    View root = inflater.inflate(R.layout.webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.webViewPlaceholder;
      LanterenWebView webViewPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (webViewPlaceholder == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException, after the web view
      // lookup has succeeded.
      RelativeLayout relativeLayout = (RelativeLayout) rootView;

      return new WebviewBinding((RelativeLayout) rootView, webViewPlaceholder, relativeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
