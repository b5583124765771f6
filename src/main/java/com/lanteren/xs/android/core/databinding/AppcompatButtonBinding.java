/*
 * Inflates or wraps R.layout.appcompat_button and exposes its Button through getRoot; there are no
 * child lookups, so binding cannot fail on a missing id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

/**
 * Binding for a layout whose root is a single Button.
 */
public final class AppcompatButtonBinding implements ViewBinding {
   @NonNull
   private final Button rootView;

   private AppcompatButtonBinding(@NonNull Button rootView) {
     this.rootView = rootView;
   }

   @Override
   @NonNull
   public Button getRoot() {
     return rootView;
   }

   @NonNull
   public static AppcompatButtonBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static AppcompatButtonBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // attachToRoot stays false so bind gets the Button and not parent; attachment happens only
     // through addView, which needs a non-null parent.
     View root = inflater.inflate(R.layout.appcompat_button, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static AppcompatButtonBinding bind(@NonNull View rootView) {
     // Needed because casting null succeeds, so without this check a null root would be stored
     // silently.
     if (rootView == null) {
       throw new NullPointerException("rootView");
     }

     // Throws ClassCastException if the given view is not a Button.
     return new AppcompatButtonBinding((Button) rootView);
   }
}
