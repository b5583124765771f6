/*
 * Keeps direct references to the views of the alarm layout: a LinearLayout root with three
 * buttons, a title and an inner LinearLayout. Both inflate overloads build the tree from
 * R.layout.alarm and pass it to bind, which looks up each required child by id and throws on the
 * first one that is absent. bind can also wrap a tree that was inflated elsewhere.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * ui for the alarm
 */
public final class AlarmBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final Button alarmDelayButton;

   @NonNull
   public final Button alarmDismissButton;

   @NonNull
   public final LinearLayout alarmLinearLayout;

   @NonNull
   public final Button alarmTakeButton;

   @NonNull
   public final TextView alarmTitle;

   @NonNull
   public final LinearLayout linearLayout2;

   private AlarmBinding(@NonNull LinearLayout rootView, @NonNull Button alarmDelayButton,
       @NonNull Button alarmDismissButton, @NonNull LinearLayout alarmLinearLayout,
       @NonNull Button alarmTakeButton, @NonNull TextView alarmTitle,
       @NonNull LinearLayout linearLayout2) {
     this.rootView = rootView;
     this.alarmDelayButton = alarmDelayButton;
     this.alarmDismissButton = alarmDismissButton;
     this.alarmLinearLayout = alarmLinearLayout;
     this.alarmTakeButton = alarmTakeButton;
     this.alarmTitle = alarmTitle;
     this.linearLayout2 = linearLayout2;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static AlarmBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static AlarmBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // attachToRoot is false even when a parent is given, so parent only supplies layout
     // parameters and bind gets the layout's own root. Attaching is done by addView, which needs a
     // non-null parent when attachToParent is true.
     View root = inflater.inflate(R.layout.alarm, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static AlarmBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     int id;
     missingId: {
       // id is set before each lookup so that after a break it names the missing view. For
       // example, if alarmTakeButton is absent, the two earlier buttons pass and the message names
       // R.id.alarmTakeButton.
       id = R.id.alarmDelayButton;
       Button alarmDelayButton = ViewBindings.findChildViewById(rootView, id);
       if (alarmDelayButton == null) {
         break missingId;
       }

       id = R.id.alarmDismissButton;
       Button alarmDismissButton = ViewBindings.findChildViewById(rootView, id);
       if (alarmDismissButton == null) {
         break missingId;
       }

       // This view is not looked up; the root itself is reused, so alarmLinearLayout and getRoot()
       // are one object. A root that is not a LinearLayout fails here with ClassCastException.
       LinearLayout alarmLinearLayout = (LinearLayout) rootView;

       id = R.id.alarmTakeButton;
       Button alarmTakeButton = ViewBindings.findChildViewById(rootView, id);
       if (alarmTakeButton == null) {
         break missingId;
       }

       id = R.id.alarmTitle;
       TextView alarmTitle = ViewBindings.findChildViewById(rootView, id);
       if (alarmTitle == null) {
         break missingId;
       }

       id = R.id.linearLayout2;
       LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
       if (linearLayout2 == null) {
         break missingId;
       }

       return new AlarmBinding((LinearLayout) rootView, alarmDelayButton, alarmDismissButton,
           alarmLinearLayout, alarmTakeButton, alarmTitle, linearLayout2);
     }
     // getResourceName turns the numeric id into its full resource name for the message.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
