/*
 * Inflates or wraps R.layout.appcompat_edittext, whose root is the EditText returned by getRoot;
 * with no child views there is no missing-id path.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class AppcompatEdittextBinding implements ViewBinding {
   @NonNull
   private final EditText rootView;

   private AppcompatEdittextBinding(@NonNull EditText rootView) {
     this.rootView = rootView;
   }

   @Override
   @NonNull
   public EditText getRoot() {
     return rootView;
   }

   @NonNull
   public static AppcompatEdittextBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static AppcompatEdittextBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflates unattached so bind receives the EditText itself; parent only lends layout
     // parameters and must be non-null when attachToParent is true.
     View root = inflater.inflate(R.layout.appcompat_edittext, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static AppcompatEdittextBinding bind(@NonNull View rootView) {
     // Rejects null up front, since the cast below would let a null through; a root that is not an
     // EditText fails at the cast with ClassCastException.
     if (rootView == null) {
       throw new NullPointerException("rootView");
     }

     return new AppcompatEdittextBinding((EditText) rootView);
   }
}
