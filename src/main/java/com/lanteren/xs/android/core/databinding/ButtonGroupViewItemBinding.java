/*
 * Inflates or wraps R.layout.button_group_view_item, a ConstraintLayout root with one required
 * TextView child, and keeps a reference to that text view.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Single button item for button group
 */
public final class ButtonGroupViewItemBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final TextView buttonGroupItemTitle;

   private ButtonGroupViewItemBinding(@NonNull ConstraintLayout rootView,
       @NonNull TextView buttonGroupItemTitle) {
     this.rootView = rootView;
     this.buttonGroupItemTitle = buttonGroupItemTitle;
   }

   @Override
   @NonNull
   public ConstraintLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static ButtonGroupViewItemBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static ButtonGroupViewItemBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflates unattached so bind gets the item's own root; parent only lends layout parameters
     // and must be non-null when attachToParent is true.
     View root = inflater.inflate(R.layout.button_group_view_item, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static ButtonGroupViewItemBinding bind(@NonNull View rootView) {
     // With only one child there is no labeled block; the constant id is used directly both here
     // and in the message below, so no id variable is kept.
     TextView buttonGroupItemTitle = ViewBindings.findChildViewById(rootView, R.id.button_group_item_title);
     if (buttonGroupItemTitle == null) {
       String missingId = rootView.getResources().getResourceName(R.id.button_group_item_title);
       throw new NullPointerException("Missing required view with ID: ".concat(missingId));
     }

     // The ConstraintLayout cast comes after the child check, so a missing title is reported
     // before a wrong root type raises ClassCastException.
     return new ButtonGroupViewItemBinding((ConstraintLayout) rootView, buttonGroupItemTitle);
   }
}
