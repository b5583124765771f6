/*
 * Wraps item_form, a layout whose root is itself a TextView, so the binding holds that one view
 * twice: as the root and as formName. bind does no child lookup and only checks for null before
 * casting.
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

public final class ItemFormBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView formName;

  private ItemFormBinding(@NonNull TextView rootView, @NonNull TextView formName) {
    this.rootView = rootView;
    this.formName = formName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself serves as the form name view. A root that is not a TextView fails here with
    // ClassCastException rather than a missing-view message.
    TextView formName = (TextView) rootView;

    // rootView and formName end up as the same object, so changes made through either reference
    // affect one TextView.
    return new ItemFormBinding((TextView) rootView, formName);
  }
}
