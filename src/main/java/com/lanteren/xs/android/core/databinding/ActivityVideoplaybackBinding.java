/*
 * Wraps the video playback layout, whose root is a FragmentContainerView, in a holder. inflate
 * builds it, and bind checks for a null root before casting.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityVideoplaybackBinding implements ViewBinding {
  private final FragmentContainerView rootView;

  /**
   * Same object as the root, because bind assigns both from one cast.
   */
  public final FragmentContainerView videoFragment;

  private ActivityVideoplaybackBinding(FragmentContainerView rootView,
      FragmentContainerView videoFragment) {
    this.rootView = rootView;
    this.videoFragment = videoFragment;
  }

  @Override
  public FragmentContainerView getRoot() {
    return rootView;
  }

  public static ActivityVideoplaybackBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityVideoplaybackBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_videoplayback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityVideoplaybackBinding bind(View rootView) {
    // A null root is rejected up front, with the parameter name as the message, before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup is needed because the root itself is this view. A root of another type throws
    // ClassCastException.
    FragmentContainerView videoFragment = (FragmentContainerView) rootView;

    return new ActivityVideoplaybackBinding((FragmentContainerView) rootView, videoFragment);
  }
}
