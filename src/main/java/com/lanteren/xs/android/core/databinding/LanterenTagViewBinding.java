/*
 * Binds the lanteren_tag_view layout. inflate builds the layout and passes its root to bind, which
 * finds the add button, the inner layout, the chip group and the text field by id. bind keeps
 * these in final fields beside the ConstraintLayout root. A missing child makes bind throw, so
 * every constructed binding holds all four views.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.ChipGroup;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LanterenTagViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addTag;

  @NonNull
  public final ConstraintLayout addTagsLayout;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final EditText newTagText;

  private LanterenTagViewBinding(@NonNull ConstraintLayout rootView, @NonNull Button addTag,
      @NonNull ConstraintLayout addTagsLayout, @NonNull ChipGroup chipGroup,
      @NonNull EditText newTagText) {
    this.rootView = rootView;
    this.addTag = addTag;
    this.addTagsLayout = addTagsLayout;
    this.chipGroup = chipGroup;
    this.newTagText = newTagText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanterenTagViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanterenTagViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is done by hand after inflating, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.lanteren_tag_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanterenTagViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // Only the first missing child is reported: if chip_group is absent, id stays R.id.chip_group
    // and new_tag_text is never looked up.
    missingId: {
      id = R.id.add_tag;
      Button addTag = ViewBindings.findChildViewById(rootView, id);
      if (addTag == null) {
        break missingId;
      }

      id = R.id.add_tags_layout;
      ConstraintLayout addTagsLayout = ViewBindings.findChildViewById(rootView, id);
      if (addTagsLayout == null) {
        break missingId;
      }

      id = R.id.chip_group;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.new_tag_text;
      EditText newTagText = ViewBindings.findChildViewById(rootView, id);
      if (newTagText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new LanterenTagViewBinding((ConstraintLayout) rootView, addTag, addTagsLayout,
          chipGroup, newTagText);
    }
    // Reached only through a break; the numeric id is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
