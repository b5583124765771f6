/*
 * Inflates or wraps R.layout.base_card and exposes its CardView root through getRoot; it declares
 * no child fields, so bind only checks the root.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

/**
 * basic card layout
 */
public final class BaseCardBinding implements ViewBinding {
   @NonNull
   private final CardView rootView;

   private BaseCardBinding(@NonNull CardView rootView) {
     this.rootView = rootView;
   }

   @Override
   @NonNull
   public CardView getRoot() {
     return rootView;
   }

   @NonNull
   public static BaseCardBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static BaseCardBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // attachToRoot is false so bind receives the CardView and not parent; attachment is done by
     // addView, which requires a non-null parent.
     View root = inflater.inflate(R.layout.base_card, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static BaseCardBinding bind(@NonNull View rootView) {
     // Null is rejected here because the cast below would pass it; a root that is not a CardView
     // throws ClassCastException.
     if (rootView == null) {
       throw new NullPointerException("rootView");
     }

     return new BaseCardBinding((CardView) rootView);
   }
}
