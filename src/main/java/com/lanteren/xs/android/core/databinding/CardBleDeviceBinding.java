/*
 * Keeps references to three TextViews, bleNameText, macNameText and rssiNameText, inside the
 * CardView root of R.layout.card_ble_device. The inflate overloads build the tree and pass it to
 * bind, which finds each view by its snake_case resource id and throws naming the first one that
 * is absent.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardBleDeviceBinding implements ViewBinding {
   @NonNull
   private final CardView rootView;

   @NonNull
   public final TextView bleNameText;

   @NonNull
   public final TextView macNameText;

   @NonNull
   public final TextView rssiNameText;

   private CardBleDeviceBinding(@NonNull CardView rootView, @NonNull TextView bleNameText,
       @NonNull TextView macNameText, @NonNull TextView rssiNameText) {
     this.rootView = rootView;
     this.bleNameText = bleNameText;
     this.macNameText = macNameText;
     this.rssiNameText = rssiNameText;
   }

   @Override
   @NonNull
   public CardView getRoot() {
     return rootView;
   }

   @NonNull
   public static CardBleDeviceBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static CardBleDeviceBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // attachToRoot is false so bind receives the CardView itself; addView attaches it afterwards
     // and requires a non-null parent.
     View root = inflater.inflate(R.layout.card_ble_device, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static CardBleDeviceBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     int id;
     missingId: {
       // Resource ids here are snake_case while the fields are camelCase; the lookup uses the id,
       // not the field name.
       id = R.id.ble_name_text;
       TextView bleNameText = ViewBindings.findChildViewById(rootView, id);
       if (bleNameText == null) {
         break missingId;
       }

       // If this view is absent, bleNameText has already passed and the block breaks with id equal
       // to R.id.mac_name_text, so that name appears in the exception and rssi_name_text is never
       // checked.
       id = R.id.mac_name_text;
       TextView macNameText = ViewBindings.findChildViewById(rootView, id);
       if (macNameText == null) {
         break missingId;
       }

       id = R.id.rssi_name_text;
       TextView rssiNameText = ViewBindings.findChildViewById(rootView, id);
       if (rssiNameText == null) {
         break missingId;
       }

       // Reached only when all three lookups succeed; the CardView cast throws ClassCastException
       // for any other root type.
       return new CardBleDeviceBinding((CardView) rootView, bleNameText, macNameText, rssiNameText);
     }
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
