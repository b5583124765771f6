/*
 * Keeps references to the views of R.layout.base_with_desc_cardview: two TextViews, a
 * RelativeLayout named textLayout and a FrameLayout named placeholder, all found under a CardView
 * root. The inflate overloads build the tree and hand it to bind, which requires all four children
 * and throws naming the first one that is missing.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A base to create a cardview with title, description and a placeholder
 */
public final class BaseWithDescCardviewBinding implements ViewBinding {
   @NonNull
   private final CardView rootView;

   @NonNull
   public final TextView cardviewDescription;

   @NonNull
   public final TextView cardviewTitle;

   /**
    * Looked up like the others, so the layout must contain a view with this id. If that view is
    * not a FrameLayout, it fails with ClassCastException at the assignment.
    */
   @NonNull
   public final FrameLayout placeholder;

   @NonNull
   public final RelativeLayout textLayout;

   private BaseWithDescCardviewBinding(@NonNull CardView rootView,
       @NonNull TextView cardviewDescription, @NonNull TextView cardviewTitle,
       @NonNull FrameLayout placeholder, @NonNull RelativeLayout textLayout) {
     this.rootView = rootView;
     this.cardviewDescription = cardviewDescription;
     this.cardviewTitle = cardviewTitle;
     this.placeholder = placeholder;
     this.textLayout = textLayout;
   }

   @Override
   @NonNull
   public CardView getRoot() {
     return rootView;
   }

   @NonNull
   public static BaseWithDescCardviewBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static BaseWithDescCardviewBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflated unattached so bind sees the CardView; parent only supplies layout parameters and
     // must be non-null when attachToParent is true.
     View root = inflater.inflate(R.layout.base_with_desc_cardview, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static BaseWithDescCardviewBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     int id;
     missingId: {
       // Lookups run in the order description, title, placeholder, textLayout, and id is updated
       // before each one. If title and textLayout are both absent, the block breaks at title and
       // only R.id.cardviewTitle is named.
       id = R.id.cardviewDescription;
       TextView cardviewDescription = ViewBindings.findChildViewById(rootView, id);
       if (cardviewDescription == null) {
         break missingId;
       }

       id = R.id.cardviewTitle;
       TextView cardviewTitle = ViewBindings.findChildViewById(rootView, id);
       if (cardviewTitle == null) {
         break missingId;
       }

       id = R.id.placeholder;
       FrameLayout placeholder = ViewBindings.findChildViewById(rootView, id);
       if (placeholder == null) {
         break missingId;
       }

       id = R.id.textLayout;
       RelativeLayout textLayout = ViewBindings.findChildViewById(rootView, id);
       if (textLayout == null) {
         break missingId;
       }

       // The root cast happens last, so a missing child is reported before a wrong root type would
       // throw ClassCastException.
       return new BaseWithDescCardviewBinding((CardView) rootView, cardviewDescription, cardviewTitle,
           placeholder, textLayout);
     }
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
