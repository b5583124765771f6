/*
 * Inflates or wraps R.layout.appintro_slide_questions and gives access to its LinearLayout root as
 * both getRoot and main.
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
 * A layout for the questions intro slide
 */
public final class AppintroSlideQuestionsBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   /**
    * Not a separate child: bind stores the root itself here, so changes made through main affect
    * the view that getRoot returns.
    */
   @NonNull
   public final LinearLayout main;

   private AppintroSlideQuestionsBinding(@NonNull LinearLayout rootView,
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
   public static AppintroSlideQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static AppintroSlideQuestionsBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflates without attaching so bind gets the slide's own root; when attachToParent is true
     // the root is added to parent, which then must not be null.
     View root = inflater.inflate(R.layout.appintro_slide_questions, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static AppintroSlideQuestionsBinding bind(@NonNull View rootView) {
     if (rootView == null) {
       throw new NullPointerException("rootView");
     }

     // ClassCastException is thrown here if the root is not a LinearLayout.
     LinearLayout main = (LinearLayout) rootView;
     return new AppintroSlideQuestionsBinding((LinearLayout) rootView, main);
   }
}
