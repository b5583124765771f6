/*
 * Binds the material_expandable_view layout, a LinearLayout root with five required children: two
 * FrameLayouts, two ImageViews and a RelativeLayout. inflate creates and optionally attaches the
 * tree, then bind resolves the children in a fixed order. The binding is built only when every
 * lookup returns a view. The first absent child stops the search and its resource name is placed
 * in a NullPointerException, so the caller never receives a binding with a null field.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MaterialExpandableViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout elementContainer;

  @NonNull
  public final ImageView expandableArrow;

  @NonNull
  public final ImageView expandableIcon;

  @NonNull
  public final RelativeLayout expandableLayout;

  @NonNull
  public final FrameLayout headerContent;

  private MaterialExpandableViewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout elementContainer, @NonNull ImageView expandableArrow,
      @NonNull ImageView expandableIcon, @NonNull RelativeLayout expandableLayout,
      @NonNull FrameLayout headerContent) {
    this.rootView = rootView;
    this.elementContainer = elementContainer;
    this.expandableArrow = expandableArrow;
    this.expandableIcon = expandableIcon;
    this.expandableLayout = expandableLayout;
    this.headerContent = headerContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaterialExpandableViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaterialExpandableViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for the root's layout params only. The addView call below does the attaching
    // and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.material_expandable_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaterialExpandableViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order is element_container, expandable_arrow, expandable_icon,
      // expandable_layout, header_content. For example, if both header_content and expandable_icon
      // are missing, the message names expandable_icon.
      id = R.id.element_container;
      FrameLayout elementContainer = ViewBindings.findChildViewById(rootView, id);
      if (elementContainer == null) {
        break missingId;
      }

      id = R.id.expandable_arrow;
      ImageView expandableArrow = ViewBindings.findChildViewById(rootView, id);
      if (expandableArrow == null) {
        break missingId;
      }

      id = R.id.expandable_icon;
      ImageView expandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandableIcon == null) {
        break missingId;
      }

      id = R.id.expandable_layout;
      RelativeLayout expandableLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandableLayout == null) {
        break missingId;
      }

      id = R.id.header_content;
      FrameLayout headerContent = ViewBindings.findChildViewById(rootView, id);
      if (headerContent == null) {
        break missingId;
      }

      // The root cast runs only after all five lookups succeed. A root that is not a LinearLayout
      // therefore surfaces as ClassCastException rather than as a missing-id error.
      return new MaterialExpandableViewBinding((LinearLayout) rootView, elementContainer,
          expandableArrow, expandableIcon, expandableLayout, headerContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
