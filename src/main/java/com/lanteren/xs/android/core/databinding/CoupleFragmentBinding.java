/*
 * Holds typed references to the couple_fragment layout. Its LinearLayout root also serves as
 * coupleLayout, alongside three buttons, an image and a text view. The inflate overloads inflate
 * the layout and pass the root to bind. bind finds the five children in order, breaking to a
 * NullPointerException that names the first missing id, and only then constructs the object.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CoupleFragmentBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final Button coupleButtonParticipant;

@NonNull
public final Button coupleButtonResearcher;

@NonNull
public final Button coupleDemoButton;

/**
 * Same object as rootView: bind assigns the root to it rather than searching for a child.
 */
@NonNull
public final LinearLayout coupleLayout;

@NonNull
public final ImageView imageView1;

@NonNull
public final TextView textView1;

/**
 * Private; instances come only from bind, which has checked each argument.
 */
private CoupleFragmentBinding(@NonNull LinearLayout rootView,
                              @NonNull Button coupleButtonParticipant, @NonNull Button coupleButtonResearcher,
                              @NonNull Button coupleDemoButton, @NonNull LinearLayout coupleLayout,
                              @NonNull ImageView imageView1, @NonNull TextView textView1) {
    this.rootView = rootView;
    this.coupleButtonParticipant = coupleButtonParticipant;
    this.coupleButtonResearcher = coupleButtonResearcher;
    this.coupleDemoButton = coupleDemoButton;
    this.coupleLayout = coupleLayout;
    this.imageView1 = imageView1;
    this.textView1 = textView1;
}

@Override
@NonNull
public LinearLayout getRoot() {
    return rootView;
}

@NonNull
public static CoupleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static CoupleFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the new LinearLayout root and not parent;
    // attaching below requires a non-null parent.
    View root = inflater.inflate(R.layout.couple_fragment, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static CoupleFragmentBinding bind(@NonNull View rootView) {
    // Tracks the id currently being looked up, so that after a break it names the missing view.
    int id;
    missingId: {
        id = R.id.coupleButtonParticipant;
        Button coupleButtonParticipant = ViewBindings.findChildViewById(rootView, id);
        if (coupleButtonParticipant == null) {
            break missingId;
        }

        id = R.id.coupleButtonResearcher;
        Button coupleButtonResearcher = ViewBindings.findChildViewById(rootView, id);
        if (coupleButtonResearcher == null) {
            break missingId;
        }

        id = R.id.coupleDemoButton;
        Button coupleDemoButton = ViewBindings.findChildViewById(rootView, id);
        if (coupleDemoButton == null) {
            break missingId;
        }

        // No lookup or null check here; the root is cast directly, which throws ClassCastException
        // if it is not a LinearLayout.
        LinearLayout coupleLayout = (LinearLayout) rootView;

        // The order sets which id is reported: with all three buttons present but imageView1 and
        // textView1 missing, the message names imageView1.
        id = R.id.imageView1;
        ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
        if (imageView1 == null) {
            break missingId;
        }

        id = R.id.textView1;
        TextView textView1 = ViewBindings.findChildViewById(rootView, id);
        if (textView1 == null) {
            break missingId;
        }

        return new CoupleFragmentBinding((LinearLayout) rootView, coupleButtonParticipant,
                coupleButtonResearcher, coupleDemoButton, coupleLayout, imageView1, textView1);
    }
    // Only reached through a break; getResourceName throws Resources.NotFoundException if the id
    // is not known.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
