/*
 * Holds typed references to the views of the study_warning_view_item layout: a RelativeLayout root
 * with a title, a description, a hide image and a linear layout grouping the texts. inflate
 * creates the tree from the resource and passes its root to bind. bind looks up the four children
 * in a fixed order and throws on the first one absent, naming its resource. All four fields are
 * therefore non-null once a binding exists.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StudyWarningViewItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView listItemDesc;

  @NonNull
  public final ImageView listItemHide;

  @NonNull
  public final TextView listItemTitle;

  /**
   * layout displaying description and title
   */
  @NonNull
  public final LinearLayout litItemTextLayout;

  private StudyWarningViewItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView listItemDesc, @NonNull ImageView listItemHide,
      @NonNull TextView listItemTitle, @NonNull LinearLayout litItemTextLayout) {
    this.rootView = rootView;
    this.listItemDesc = listItemDesc;
    this.listItemHide = listItemHide;
    this.listItemTitle = listItemTitle;
    this.litItemTextLayout = litItemTextLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StudyWarningViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StudyWarningViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; when attachToParent is true it must be
    // non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.study_warning_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StudyWarningViewItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The checks run in the order desc, hide, title, text layout, so if both the title and the
    // description are missing, only list_item_desc appears in the error.
    missingId: {
      id = R.id.list_item_desc;
      TextView listItemDesc = ViewBindings.findChildViewById(rootView, id);
      if (listItemDesc == null) {
        break missingId;
      }

      id = R.id.list_item_hide;
      ImageView listItemHide = ViewBindings.findChildViewById(rootView, id);
      if (listItemHide == null) {
        break missingId;
      }

      id = R.id.list_item_title;
      TextView listItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemTitle == null) {
        break missingId;
      }

      id = R.id.lit_item_text_layout;
      LinearLayout litItemTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (litItemTextLayout == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a RelativeLayout fails here with
      // ClassCastException after all four children were found.
      return new StudyWarningViewItemBinding((RelativeLayout) rootView, listItemDesc, listItemHide,
          listItemTitle, litItemTextLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
