/*
 * Binds the message layout, a RelativeLayout root containing a LanterenWebView. inflate creates
 * the layout and delegates to bind, which finds the web view by id and reuses the root as
 * webViewRelativeLayout. When the web view is absent, bind throws a NullPointerException naming
 * its id.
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

public final class MessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LanterenWebView webViewMessage;

  /**
   * Same object as rootView; bind does not search for it.
   */
  @NonNull
  public final RelativeLayout webViewRelativeLayout;

  private MessageBinding(@NonNull RelativeLayout rootView,
      @NonNull LanterenWebView webViewMessage, @NonNull RelativeLayout webViewRelativeLayout) {
    this.rootView = rootView;
    this.webViewMessage = webViewMessage;
    this.webViewRelativeLayout = webViewRelativeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given but attachment off, the inflater only borrows the parent's layout
    // params; a true attachToParent then adds the root to parent, which must be non-null.
    View root = inflater.inflate(R.layout.message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.webViewMessage;
      LanterenWebView webViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (webViewMessage == null) {
        break missingId;
      }

      // Cast only after the web view is found, so a missing child is reported before a wrong root
      // type surfaces as ClassCastException.
      RelativeLayout webViewRelativeLayout = (RelativeLayout) rootView;

      return new MessageBinding((RelativeLayout) rootView, webViewMessage,
          webViewRelativeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
