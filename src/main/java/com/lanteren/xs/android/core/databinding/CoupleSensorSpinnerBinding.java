/*
 * Binds the couple_sensor_spinner layout, a ConstraintLayout root holding a Spinner and its
 * description TextView. inflate creates the view tree and passes its root to bind, which resolves
 * both children by id. If a child is absent, bind fails with a NullPointerException naming the
 * first id it cannot find; the private constructor only stores what bind found.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CoupleSensorSpinnerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Spinner coupleSensorSpinner;

  @NonNull
  public final TextView coupleSensorSpinnerDescr;

  private CoupleSensorSpinnerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Spinner coupleSensorSpinner, @NonNull TextView coupleSensorSpinnerDescr) {
    this.rootView = rootView;
    this.coupleSensorSpinner = coupleSensorSpinner;
    this.coupleSensorSpinnerDescr = coupleSensorSpinnerDescr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoupleSensorSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoupleSensorSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; when true the root is added by hand, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.couple_sensor_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoupleSensorSpinnerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so the error path after the block can name whichever view
    // was absent; the spinner is checked first, so if both are missing only couple_sensor_spinner
    // is reported.
    missingId: {
      id = R.id.couple_sensor_spinner;
      Spinner coupleSensorSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (coupleSensorSpinner == null) {
        break missingId;
      }

      id = R.id.couple_sensor_spinner_descr;
      TextView coupleSensorSpinnerDescr = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (coupleSensorSpinnerDescr == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both children are found, so a wrong root
      // type shows up as ClassCastException at this point.
      return new CoupleSensorSpinnerBinding((ConstraintLayout) rootView, coupleSensorSpinner,
          coupleSensorSpinnerDescr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
