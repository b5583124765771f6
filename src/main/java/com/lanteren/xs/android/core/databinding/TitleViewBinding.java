/*
 * Binds the title_view layout, a LinearLayout root with one required TextView for the expandable
 * title. inflate builds the view tree from the resource and can attach it; bind finds the text
 * view by ID or throws, naming the missing ID.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TitleViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView expandableTitle;

  private TitleViewBinding(@NonNull LinearLayout rootView, @NonNull TextView expandableTitle) {
    this.rootView = rootView;
    this.expandableTitle = expandableTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; a true attachToParent needs a non-null
    // parent, because addView is then called on it.
    View root = inflater.inflate(R.layout.title_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.expandable_title;
      TextView expandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (expandableTitle == null) {
        break missingId;
      }

      // Reached only when expandable_title was found; the root is cast rather than looked up, so a
      // root that is not a LinearLayout throws ClassCastException.
      return new TitleViewBinding((LinearLayout) rootView, expandableTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
