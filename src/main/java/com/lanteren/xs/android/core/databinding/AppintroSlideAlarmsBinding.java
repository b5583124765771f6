/*
 * Inflates or wraps R.layout.appintro_slide_alarms and exposes its LinearLayout root twice, as
 * getRoot and as the field main.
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

/**
 * A layout for the alarms intro slide
 */
public final class AppintroSlideAlarmsBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   /**
    * Same object as rootView; bind assigns the root here instead of searching for a child.
    */
   @NonNull
   public final LinearLayout main;

   private AppintroSlideAlarmsBinding(@NonNull LinearLayout rootView,
       @NonNull LinearLayout main) {
     this.rootView = rootView;
     this.main = main;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static AppintroSlideAlarmsBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static AppintroSlideAlarmsBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // attachToRoot is false so bind sees the slide's own root; addView attaches it afterwards and
     // needs a non-null parent.
     View root = inflater.inflate(R.layout.appintro_slide_alarms, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static AppintroSlideAlarmsBinding bind(@NonNull View rootView) {
     if (rootView == null) {
       throw new NullPointerException("rootView");
     }

     // A root that is not a LinearLayout throws ClassCastException here; null was already rejected
     // above, because casting null would succeed.
     LinearLayout main = (LinearLayout) rootView;
     return new AppintroSlideAlarmsBinding((LinearLayout) rootView, main);
   }
}
