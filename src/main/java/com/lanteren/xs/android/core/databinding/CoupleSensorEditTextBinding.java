/*
 * Wraps the couple_sensor_edit_text layout: a TextInputLayout root holding one TextInputEditText.
 * The inflate overloads inflate the layout and call bind, which finds the edit text or throws a
 * NullPointerException naming its id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanteren.xs.android.core.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CoupleSensorEditTextBinding implements ViewBinding {
@NonNull
private final TextInputLayout rootView;

/**
 * Looked up under the root by id, unlike the root itself.
 */
@NonNull
public final TextInputEditText coupleSensorEditText;

private CoupleSensorEditTextBinding(@NonNull TextInputLayout rootView,
                                    @NonNull TextInputEditText coupleSensorEditText) {
    this.rootView = rootView;
    this.coupleSensorEditText = coupleSensorEditText;
}

@Override
@NonNull
public TextInputLayout getRoot() {
    return rootView;
}

@NonNull
public static CoupleSensorEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static CoupleSensorEditTextBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the result the TextInputLayout and not parent; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.couple_sensor_edit_text, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static CoupleSensorEditTextBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only break reaches the throw with id set to
    // R.id.couple_sensor_edit_text.
    missingId: {
        id = R.id.couple_sensor_edit_text;
        TextInputEditText coupleSensorEditText = ViewBindings.findChildViewById(rootView, id);
        if (coupleSensorEditText == null) {
            break missingId;
        }

        // Throws ClassCastException if the root is not a TextInputLayout.
        return new CoupleSensorEditTextBinding((TextInputLayout) rootView, coupleSensorEditText);
    }
    // getResourceName throws Resources.NotFoundException if the id is not known to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
