/*
 * Gives typed access to eight named views of the item_display_gamification_score layout, whose
 * root is a ConstraintLayout. inflate creates the layout, optionally adds it to a parent, and
 * hands the root to bind. bind resolves each ID in turn and throws on the first one absent, so a
 * returned binding always holds all eight views. The binding only gathers references; setting text
 * or progress on these views is left to callers through the public fields.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.daasuu.cat.CountAnimationTextView;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenAnimatedProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDisplayGamificationScoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LanterenAnimatedProgressBar animatedProgressBar;

  /**
   * Field names follow the layout IDs in camel case. For example, ID count_animation_textView is
   * looked up for countAnimationTextView, and gathered_score_streak_layout for
   * gatheredScoreStreakLayout.
   */
  @NonNull
  public final CountAnimationTextView countAnimationTextView;

  @NonNull
  public final TextView currentLevelView;

  /**
   * A nested ConstraintLayout inside the root. It is looked up by ID like the leaf views, and bind
   * does not check which views sit inside it.
   */
  @NonNull
  public final ConstraintLayout gatheredScoreStreakLayout;

  @NonNull
  public final TextView gatheredScoreView;

  /**
   * The Guideline fields are found and kept like the visible views, so a guideline missing from
   * the layout makes bind throw just like a missing text view.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final TextView streakView;

  private ItemDisplayGamificationScoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull LanterenAnimatedProgressBar animatedProgressBar,
      @NonNull CountAnimationTextView countAnimationTextView,
      @NonNull TextView currentLevelView,
      @NonNull ConstraintLayout gatheredScoreStreakLayout, @NonNull TextView gatheredScoreView,
      @NonNull Guideline guideline, @NonNull Guideline guideline2, @NonNull TextView streakView) {
    this.rootView = rootView;
    this.animatedProgressBar = animatedProgressBar;
    this.countAnimationTextView = countAnimationTextView;
    this.currentLevelView = currentLevelView;
    this.gatheredScoreStreakLayout = gatheredScoreStreakLayout;
    this.gatheredScoreView = gatheredScoreView;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.streakView = streakView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDisplayGamificationScoreBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the result is detached and the caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDisplayGamificationScoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false. Attaching happens below
    // only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_display_gamification_score, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDisplayGamificationScoreBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.animated_progress_bar;
      // Lookups go in the order of the fields. The first ID that finds nothing ends the block with
      // id still set to that ID.
      LanterenAnimatedProgressBar animatedProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (animatedProgressBar == null) {
        break missingId;
      }

      id = R.id.count_animation_textView;
      CountAnimationTextView countAnimationTextView = ViewBindings.findChildViewById(rootView, id);
      if (countAnimationTextView == null) {
        break missingId;
      }

      id = R.id.current_level_view;
      TextView currentLevelView = ViewBindings.findChildViewById(rootView, id);
      if (currentLevelView == null) {
        break missingId;
      }

      id = R.id.gathered_score_streak_layout;
      ConstraintLayout gatheredScoreStreakLayout = ViewBindings.findChildViewById(rootView, id);
      if (gatheredScoreStreakLayout == null) {
        break missingId;
      }

      id = R.id.gathered_score_view;
      TextView gatheredScoreView = ViewBindings.findChildViewById(rootView, id);
      if (gatheredScoreView == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.streak_view;
      TextView streakView = ViewBindings.findChildViewById(rootView, id);
      if (streakView == null) {
        break missingId;
      }

      // The cast is checked only after all eight lookups succeed. A root of another ViewGroup type
      // that holds every child therefore fails here with ClassCastException.
      return new ItemDisplayGamificationScoreBinding((ConstraintLayout) rootView,
          animatedProgressBar, countAnimationTextView, currentLevelView, gatheredScoreStreakLayout,
          gatheredScoreView, guideline, guideline2, streakView);
    }
    // Builds the error text from the resource name of the last ID tried. If that ID cannot be
    // resolved, Resources.NotFoundException is thrown instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
