/*
 * Keeps references to an ImageView and a TextView inside the CardView root of
 * R.layout.button_cardview. Both inflate overloads create the tree and pass it to bind, which
 * requires both children and throws naming whichever is missing first.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * base item for a cardview, which has an icon and a title
 */
public final class ButtonCardviewBinding implements ViewBinding {
   @NonNull
   private final CardView rootView;

   /**
    * Both child fields are non-null once construction succeeds, since bind throws before reaching
    * the constructor if either lookup fails.
    */
   @NonNull
   public final ImageView cardviewIcon;

   @NonNull
   public final TextView cardviewTitle;

   private ButtonCardviewBinding(@NonNull CardView rootView, @NonNull ImageView cardviewIcon,
       @NonNull TextView cardviewTitle) {
     this.rootView = rootView;
     this.cardviewIcon = cardviewIcon;
     this.cardviewTitle = cardviewTitle;
   }

   @Override
   @NonNull
   public CardView getRoot() {
     return rootView;
   }

   @NonNull
   public static ButtonCardviewBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static ButtonCardviewBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // attachToRoot is false so the root handed to bind is the CardView, not parent; addView then
     // attaches it and needs a non-null parent.
     View root = inflater.inflate(R.layout.button_cardview, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static ButtonCardviewBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     int id;
     missingId: {
       // The icon is checked before the title, so a layout missing both reports R.id.cardviewIcon,
       // the value id holds at the break.
       id = R.id.cardviewIcon;
       ImageView cardviewIcon = ViewBindings.findChildViewById(rootView, id);
       if (cardviewIcon == null) {
         break missingId;
       }

       id = R.id.cardviewTitle;
       TextView cardviewTitle = ViewBindings.findChildViewById(rootView, id);
       if (cardviewTitle == null) {
         break missingId;
       }

       return new ButtonCardviewBinding((CardView) rootView, cardviewIcon, cardviewTitle);
     }
     // Reached only through a break; getResourceName expands the id number into its resource name
     // for the message.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
