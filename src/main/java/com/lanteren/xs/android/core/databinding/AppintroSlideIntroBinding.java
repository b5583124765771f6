/*
 * Inflates or wraps R.layout.appintro_slide_intro and exposes its RelativeLayout root both through
 * getRoot and through main.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

/**
 * A layout for the intro slide
 */
public final class AppintroSlideIntroBinding implements ViewBinding {
   @NonNull
   private final RelativeLayout rootView;

   /**
    * Refers to the same view as rootView; no child lookup is made for it.
    */
   @NonNull
   public final RelativeLayout main;

   private AppintroSlideIntroBinding(@NonNull RelativeLayout rootView,
       @NonNull RelativeLayout main) {
     this.rootView = rootView;
     this.main = main;
   }

   @Override
   @NonNull
   public RelativeLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static AppintroSlideIntroBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static AppintroSlideIntroBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflated unattached so bind receives this layout's root, not parent; parent only supplies
     // layout parameters and must be non-null when attachToParent is true.
     View root = inflater.inflate(R.layout.appintro_slide_intro, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static AppintroSlideIntroBinding bind(@NonNull View rootView) {
     if (rootView == null) {
       throw new NullPointerException("rootView");
     }

     // Throws ClassCastException unless the root is a RelativeLayout; the null check above is
     // needed because casting null would pass.
     RelativeLayout main = (RelativeLayout) rootView;
     return new AppintroSlideIntroBinding((RelativeLayout) rootView, main);
   }
}
