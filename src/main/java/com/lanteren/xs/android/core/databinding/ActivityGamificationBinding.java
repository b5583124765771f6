/*
 * Binds the gamification layout to a holder exposing its LinearLayout root and the single required
 * score view. inflate builds the tree, and bind checks that the score view is present before
 * creating the holder.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.GamificationScoreView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityGamificationBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final GamificationScoreView gamificationScoreView;

  private ActivityGamificationBinding(LinearLayout rootView,
      GamificationScoreView gamificationScoreView) {
    this.rootView = rootView;
    this.gamificationScoreView = gamificationScoreView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityGamificationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, since the root is added to it by
   * addView. When it is false, the caller attaches the root.
   */
  public static ActivityGamificationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gamification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityGamificationBinding bind(View rootView) {
    // leaves the block with the id of the first required view that is missing
    int id;
    missingId: {
      // A null result means no child carries this id. The block is then left with id set, so the
      // message can name it.
      GamificationScoreView gamificationScoreView = (GamificationScoreView) ViewBindings.findChildViewById(rootView, R.id.gamification_score_view);
      if (gamificationScoreView == null) {
        id = R.id.gamification_score_view;
        break missingId;
      }

      return new ActivityGamificationBinding((LinearLayout) rootView, gamificationScoreView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
