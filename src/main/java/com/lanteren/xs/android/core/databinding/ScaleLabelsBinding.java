/*
 * Binds the scale_labels layout, a ConstraintLayout root with start, neutral and end TextViews and
 * a LinearLayout named neutral_layout. inflate creates the layout and hands the root to bind,
 * which looks the four children up by id. bind builds the binding only when all are present;
 * otherwise it throws a NullPointerException with the first missing id's name.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScaleLabelsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView endLabel;

  @NonNull
  public final TextView neutralLabel;

  /**
   * Typed as LinearLayout; a view of another type under neutral_layout would fail the assignment
   * in bind.
   */
  @NonNull
  public final LinearLayout neutralLayout;

  @NonNull
  public final TextView startLabel;

  private ScaleLabelsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView endLabel,
      @NonNull TextView neutralLabel, @NonNull LinearLayout neutralLayout,
      @NonNull TextView startLabel) {
    this.rootView = rootView;
    this.endLabel = endLabel;
    this.neutralLabel = neutralLabel;
    this.neutralLayout = neutralLayout;
    this.startLabel = startLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScaleLabelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScaleLabelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only for layout params keeps the returned view the ConstraintLayout root;
    // attaching happens afterwards and requires a non-null parent when requested.
    View root = inflater.inflate(R.layout.scale_labels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScaleLabelsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // Lookup order is end_label, neutral_label, neutral_layout, start_label; if neutral_layout and
    // start_label are both missing, only neutral_layout is named.
    missingId: {
      id = R.id.end_label;
      TextView endLabel = ViewBindings.findChildViewById(rootView, id);
      if (endLabel == null) {
        break missingId;
      }

      id = R.id.neutral_label;
      TextView neutralLabel = ViewBindings.findChildViewById(rootView, id);
      if (neutralLabel == null) {
        break missingId;
      }

      id = R.id.neutral_layout;
      LinearLayout neutralLayout = ViewBindings.findChildViewById(rootView, id);
      if (neutralLayout == null) {
        break missingId;
      }

      id = R.id.start_label;
      TextView startLabel = ViewBindings.findChildViewById(rootView, id);
      if (startLabel == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a ConstraintLayout.
      return new ScaleLabelsBinding((ConstraintLayout) rootView, endLabel, neutralLabel,
          neutralLayout, startLabel);
    }
    // Only reachable after a break, with id holding the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
