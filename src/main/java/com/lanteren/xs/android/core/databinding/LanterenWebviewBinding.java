/*
 * Binds the lanteren_webview layout, whose root is a SwipeRefreshLayout holding a WebView and a
 * ProgressBar. inflate creates the layout and calls bind, which casts the root and looks up the
 * two children by id. If a child is not found, bind throws a NullPointerException naming the first
 * missing id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LanterenWebviewBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * Same object as rootView, because bind takes it from the root itself rather than by a child
   * lookup.
   */
  @NonNull
  public final SwipeRefreshLayout lanterenSwipeToRefreshLayout;

  @NonNull
  public final WebView lanterenWebViewPlaceholder;

  @NonNull
  public final ProgressBar lanterenWebViewProgressBar;

  private LanterenWebviewBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull SwipeRefreshLayout lanterenSwipeToRefreshLayout,
      @NonNull WebView lanterenWebViewPlaceholder,
      @NonNull ProgressBar lanterenWebViewProgressBar) {
    this.rootView = rootView;
    this.lanterenSwipeToRefreshLayout = lanterenSwipeToRefreshLayout;
    this.lanterenWebViewPlaceholder = lanterenWebViewPlaceholder;
    this.lanterenWebViewProgressBar = lanterenWebViewProgressBar;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanterenWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanterenWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the returned view is the layout root; it is
    // added to parent afterwards, which then must not be null.
    View root = inflater.inflate(R.layout.lanteren_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanterenWebviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      // The root is cast before any lookup, so a wrong root type fails with ClassCastException
      // first; id is set only from the WebView lookup on, and every break follows an assignment.
      SwipeRefreshLayout lanterenSwipeToRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.lanterenWebViewPlaceholder;
      WebView lanterenWebViewPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (lanterenWebViewPlaceholder == null) {
        break missingId;
      }

      id = R.id.lanterenWebViewProgressBar;
      ProgressBar lanterenWebViewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (lanterenWebViewProgressBar == null) {
        break missingId;
      }

      return new LanterenWebviewBinding((SwipeRefreshLayout) rootView,
          lanterenSwipeToRefreshLayout, lanterenWebViewPlaceholder, lanterenWebViewProgressBar);
    }
    // For example, if the progress bar is missing, id holds R.id.lanterenWebViewProgressBar and
    // its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
