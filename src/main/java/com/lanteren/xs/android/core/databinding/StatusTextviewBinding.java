/*
 * Binds the status_textview layout, whose whole content is a single TextView, so bind has no
 * children to find and only checks the root for null and casts it; inflate builds the view from
 * the resource and can attach it to a parent before binding.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class StatusTextviewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private StatusTextviewBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusTextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.status_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusTextviewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // No child lookup would otherwise catch a null root, so it is checked explicitly; a root
      // that is not a TextView throws ClassCastException on the cast below.
      throw new NullPointerException("rootView");
    }

    return new StatusTextviewBinding((TextView) rootView);
  }
}
