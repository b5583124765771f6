/*
 * Keeps direct references to the views of R.layout.alarm_extension: three LinearLayout children
 * and two plain View children under a LinearLayout root. The inflate overloads build the tree and
 * pass it to bind, which checks each child in a fixed order and throws naming the first one that
 * is absent.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AlarmExtensionBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final LinearLayout answerBtn;

   @NonNull
   public final LinearLayout delayBtn;

   /**
    * Declared as a plain View, so a view of any type with this id satisfies the lookup.
    */
   @NonNull
   public final View delayDivider;

   @NonNull
   public final LinearLayout dismissBtn;

   @NonNull
   public final View dismissDivider;

   private AlarmExtensionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout answerBtn,
       @NonNull LinearLayout delayBtn, @NonNull View delayDivider,
       @NonNull LinearLayout dismissBtn, @NonNull View dismissDivider) {
     this.rootView = rootView;
     this.answerBtn = answerBtn;
     this.delayBtn = delayBtn;
     this.delayDivider = delayDivider;
     this.dismissBtn = dismissBtn;
     this.dismissDivider = dismissDivider;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static AlarmExtensionBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static AlarmExtensionBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflates without attaching, so bind receives the layout's own root. A parent, if given,
     // only supplies layout parameters, and a null parent with attachToParent true fails at
     // addView.
     View root = inflater.inflate(R.layout.alarm_extension, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static AlarmExtensionBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     int id;
     missingId: {
       // The lookup order answerBtn, delayBtn, delayDivider, dismissBtn, dismissDivider decides
       // which id is reported. If both dividers are missing, only delayDivider is named, because
       // id still holds it when the block is left.
       id = R.id.answerBtn;
       LinearLayout answerBtn = ViewBindings.findChildViewById(rootView, id);
       if (answerBtn == null) {
         break missingId;
       }

       id = R.id.delayBtn;
       LinearLayout delayBtn = ViewBindings.findChildViewById(rootView, id);
       if (delayBtn == null) {
         break missingId;
       }

       id = R.id.delayDivider;
       View delayDivider = ViewBindings.findChildViewById(rootView, id);
       if (delayDivider == null) {
         break missingId;
       }

       id = R.id.dismissBtn;
       LinearLayout dismissBtn = ViewBindings.findChildViewById(rootView, id);
       if (dismissBtn == null) {
         break missingId;
       }

       id = R.id.dismissDivider;
       View dismissDivider = ViewBindings.findChildViewById(rootView, id);
       if (dismissDivider == null) {
         break missingId;
       }

       // The cast assumes the layout root is a LinearLayout; any other root type throws
       // ClassCastException here, after all children were found.
       return new AlarmExtensionBinding((LinearLayout) rootView, answerBtn, delayBtn, delayDivider,
           dismissBtn, dismissDivider);
     }
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
