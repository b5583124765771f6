/*
 * Wraps R.layout.appcompat_autocompletetextview, whose root is itself the AutoCompleteTextView, so
 * the binding has no child fields and getRoot is its only accessor.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class AppcompatAutocompletetextviewBinding implements ViewBinding {
   @NonNull
   private final AutoCompleteTextView rootView;

   private AppcompatAutocompletetextviewBinding(@NonNull AutoCompleteTextView rootView) {
     this.rootView = rootView;
   }

   @Override
   @NonNull
   public AutoCompleteTextView getRoot() {
     return rootView;
   }

   @NonNull
   public static AppcompatAutocompletetextviewBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static AppcompatAutocompletetextviewBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflated unattached so the returned root is the text view itself; with attachToParent true,
     // parent must be non-null for addView.
     View root = inflater.inflate(R.layout.appcompat_autocompletetextview, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static AppcompatAutocompletetextviewBinding bind(@NonNull View rootView) {
     // No children are looked up, so bind's only checks are this null test and the cast below,
     // which throws ClassCastException if the root is another view type.
     if (rootView == null) {
       throw new NullPointerException("rootView");
     }

     return new AppcompatAutocompletetextviewBinding((AutoCompleteTextView) rootView);
   }
}
