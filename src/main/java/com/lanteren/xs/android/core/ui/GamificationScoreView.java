package com.lanteren.xs.android.core.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import io.reactivex.functions.Consumer;

import com.daasuu.cat.CountAnimationTextView;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.database.model.gamification.GamificationLevel;
import com.lanteren.xs.android.core.gamification.GamificationController;

import timber.log.Timber;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.confetto.Confetto;

public class GamificationScoreView extends LinearLayout {
	private static final int ANIMATION_DURATION = 5000;
	private GamificationController controller;
	private TextView newLevelTextView;
	private TextView gatheredScoreTextView;
	private TextView streakView;
	private CountAnimationTextView countAnimationTextView;
	private TextView currentLevelTextView;
	private LanterenAnimatedProgressBar animatedProgressBar;
	private Long lastSeen;

	public GamificationScoreView(Context context) {
		super(context);

		init();
	}

	public GamificationScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public GamificationScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Animates the score from old to new value and runs animateStartConsumer when begin animation and animateEndConsumer when end animation.
	 *
	 * @param animationDuration     the time the animation should take
	 * @param oldScore              old score
	 * @param newScore              new score
	 * @param animateStartConsumer executed on start of animation
	 * @param animateEndConsumer   executed on end of animation
	 */
	private void animateCountView(int animationDuration, int oldScore, int newScore, Consumer animateStartConsumer, Consumer animateEndConsumer) {
		countAnimationTextView.setAnimationDuration(animationDuration).setCountAnimationListener(new CountAnimationTextView.CountAnimationListener() {
			@Override
			public void onAnimationStart(Object animation) {
				// Consumer exceptions are logged so they don't escape into the animation callback.
				try {
					animateStartConsumer.accept(null);
				} catch (Exception e) {
					Timber.e(e);
				}
			}

			@Override
			public void onAnimationEnd(Object animation) {
				try {
					animateEndConsumer.accept(null);
				} catch (Exception e) {
					Timber.e(e);
				}
			}
		}).countAnimation(oldScore, newScore);
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the XML root's layout params are dropped; addView below
		// supplies MATCH_PARENT by WRAP_CONTENT.
		ConstraintLayout top = (ConstraintLayout) layoutInflater.inflate(R.layout.item_display_gamification_score, null);
		ConstraintLayout gatheredScoreStreakLayout = top.findViewById(R.id.gathered_score_streak_layout);
		countAnimationTextView = top.findViewById(R.id.count_animation_textView);
		gatheredScoreTextView = gatheredScoreStreakLayout.findViewById(R.id.gathered_score_view);
		streakView = gatheredScoreStreakLayout.findViewById(R.id.streak_view);
		currentLevelTextView = top.findViewById(R.id.current_level_view);
		animatedProgressBar = top.findViewById(R.id.animated_progress_bar);
		animatedProgressBar.setBidirectionalAnimate(true);
		animatedProgressBar.setProgressColor(ContextCompat.getColor(getContext(), R.color.primary_color));

		// One label instance is reused for every level-up.
		newLevelTextView = (TextView) layoutInflater.inflate(R.layout.level_up_view, null);
		addView(top, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Animates the gamification score from the last score to the current score.
	 * Starts the animation after 500ms.
	 *
	 * If the delta is 0, set old score and current level to the views without animation.
	 * If the level stays the same, the score and the progress bar are animated within the level,
	 * otherwise the level change is animated.
	 */
	public void animateGamificationScore() {

		// Reads happen inside the posted runnable, so setController and setLastSeen must have been
		// called before it runs, not necessarily before this call.
		post(() -> {
			final int oldScore = controller.getScoreAt(lastSeen);
			final int newScore = controller.getScore();
			final GamificationLevel oldLevel = controller.getLevel(oldScore);
			final GamificationLevel newLevel = controller.getLevel(newScore);
			final int delta = newScore - oldScore;

			// With no change, the old score and level are shown as they are and nothing is
			// counted.
			if(delta == 0) {
				showOldScore(oldScore, oldLevel);
				showCurrentLevel(newLevel);
			} else if (oldLevel.equals(newLevel)) {
				showOldScore(oldScore, oldLevel);

				postDelayed(() -> animateCountView(ANIMATION_DURATION, oldScore, newScore, onStartArg -> {
					showGatheredScoreAndStreak(delta);
					setProgressToAnimatedProgressBar(newScore, newLevel, ANIMATION_DURATION);
				}, onEndArg -> {
					hideGatheredScore();
					showCurrentLevel(newLevel);
				}), 500);
			} else {
				showLevelChange(oldScore, newScore, oldLevel, newLevel);
			}
		});
	}

	/**
	 * If you want to animate the level changes you can use this method.
	 *
	 * @param level              Level which is reached
	 * @param finishedFunction consumer to run after finish of confetti animation
	 */
	public void animateLevelUp(GamificationLevel level, Consumer finishedFunction) {
		// The label goes on the root view so it overlays the whole window. It is removed only
		// after its fade-out, and adding it again while it still has a parent throws
		// IllegalStateException, so a new call must wait for the previous finish.
		final ViewGroup container = (ViewGroup) getRootView();

		final ConfettiManager confetti = CommonConfetti.rainingConfetti(container, new int[]{Color.YELLOW, Color.RED, Color.GREEN}).oneShot();
		confetti.setEmissionDuration(4000L);
		confetti.setTTL(4000L);
		confetti.setConfettiAnimationListener(new ConfettiManager.ConfettiAnimationListener() {
			@Override
			public void onAnimationStart(ConfettiManager confetti) {

			}

			@Override
			public void onAnimationEnd(ConfettiManager confetti) {
				newLevelTextView.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						container.removeView(newLevelTextView);
						try {
							finishedFunction.accept(null);
						} catch (Exception e) {
							Timber.e(e);
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
			}

			@Override
			public void onConfettoEnter(Confetto confetto) {

			}

			@Override
			public void onConfettoExit(Confetto confetto) {

			}
		});

		container.addView(newLevelTextView);
		newLevelTextView.setAlpha(0);
		newLevelTextView.setVisibility(VISIBLE);
		newLevelTextView.setText(String.format(getContext().getString(R.string.gamification_new_level), level.getName()));
		newLevelTextView.animate().alpha(1).setDuration(500).setListener(null);

	}

	/**
	 * Run the runnable with the delay after executes the runnable with a try-catch
	 * @param runnable  which will executed
	 * @param delay     in milliseconds
	 */
	private void postDelayedOnThread(Consumer runnable, int delay) {
		postDelayed(() -> {
			try {
				runnable.accept(null);
			} catch (Exception e) {
				Timber.e(e);
			}
		}, delay);
	}

	/**
	 * This method sets the correct percentage and animates that over the specific time into the animated progress bar.
	 *
	 * @param newScore                    the new score
	 * @param newLevel                    the new level (so where to get the borders)
	 * @param animationDurationInMilliSecs               the time of animation in milli seconds
	 */
	private void setProgressToAnimatedProgressBar(int newScore, GamificationLevel newLevel, int animationDurationInMilliSecs) {
		// calculate percentage of level reached and animate to that value
		final int levelWidth = newLevel.getUpperLevelLimit() - newLevel.getLowerLevelLimit();
		// Position inside the level as 0–100, e.g. limits 100–200 and score 150 give 50.
		int percent = Math.round((float) (newScore - newLevel.getLowerLevelLimit()) / levelWidth * 100);

		animatedProgressBar.setProgress(percent, animationDurationInMilliSecs);
	}

	/**
	 * Show current level with animation
	 * @param level current level
	 */
	private void showCurrentLevel(GamificationLevel level) {
		final String levelBadgeString = String.format(getContext().getString(R.string.gamification_current_level), level.getName());
		// Resetting alpha first makes every call fade in from invisible, even if the label is
		// already shown.
		currentLevelTextView.setAlpha(0);
		currentLevelTextView.setText(levelBadgeString);
		currentLevelTextView.setVisibility(VISIBLE);
		currentLevelTextView.animate().alpha(1).setDuration(500).setListener(null);
	}

	/**
	 * This method run over three animations, which should run sequentially before the confetti.
	 * The time of the animations in each level depends on the share of the score change within that level.
	 *
	 * @param oldScore the old score of the user
	 * @param newScore the new score of the user
	 * @param oldLevel the old level of the user
	 * @param newLevel the new level of the user
	 */
	private void showLevelChange(int oldScore, int newScore, GamificationLevel oldLevel, GamificationLevel newLevel) {
		// A level counts as reached upwards only if it starts at or above the old level's upper
		// limit; any other level change is animated as a drop.
		final boolean up = newLevel.getLowerLevelLimit() >= oldLevel.getUpperLevelLimit();
		final int delta = newScore - oldScore;
		showOldScore(oldScore, oldLevel);
		postDelayedOnThread(aVoid -> {
			// The counter stops at this boundary score between the two phases and the second phase
			// starts from it.
			final Integer borderScore = up ? oldLevel.getUpperLevelLimit() : oldLevel.getLowerLevelLimit();
			// Points from the old score to the boundary being crossed: the old upper limit going
			// up, the old lower limit going down.
			final int oldLevelAmount = up ? oldLevel.getUpperLevelLimit() - oldScore : oldScore - oldLevel.getLowerLevelLimit();
			final int newLevelAmount = up ? newScore - newLevel.getLowerLevelLimit() : newLevel.getUpperLevelLimit() - newScore;
			// Splits ANIMATION_DURATION by the share of the score change inside each level. E.g.
			// old level 0–100, new level 100–200, 80 → 130: delta 50, 20 points in the old level
			// give 2000 ms and 30 in the new give 3000 ms. If levels lie between the two, their
			// points get no time, so the total is less than 5000 ms.
			final int oldLevelPercentage = Math.round((float) oldLevelAmount / Math.abs(delta) * ANIMATION_DURATION);
			final int newLevelPercentage = Math.round((float) newLevelAmount / Math.abs(delta) * ANIMATION_DURATION);

			animateCountView(oldLevelPercentage, oldScore, borderScore, onStartArg -> {
				showGatheredScoreAndStreak(delta);
				animatedProgressBar.setProgress(up ? 100 : 0, oldLevelPercentage);
			}, onEndArg -> {
				// Only a level-up gets the overlay animation; in that case the new level label
				// appears from its finished callback instead of at the end of the count.
				if (up) {
					animateLevelUp(newLevel, onLevelupstart -> {
						showCurrentLevel(newLevel);
					});
				}
				// Jumps the bar with no animation to the opposite end, so the new level fills from
				// empty (up) or drains from full (down).
				animatedProgressBar.setProgress(up ? 0 : 100, 0);

				// Waits 100 ms after the bar reset before counting within the new level.
				postDelayedOnThread(aVoid1 -> animateCountView(newLevelPercentage, borderScore, newScore, aVoid11 ->
								setProgressToAnimatedProgressBar(newScore, newLevel, newLevelPercentage),
						aVoid12 -> {
							hideGatheredScore();
							if (!up) {
								showCurrentLevel(newLevel);
							}
						}), 100);
			});
		}, 500);
	}

	/**
	 * Sets the oldScore at the beginning of the animation in the views
	 * @param oldScore old score
	 * @param oldLevel old level
	 */
	private void showOldScore(int oldScore, GamificationLevel oldLevel) {
		countAnimationTextView.setText(String.valueOf(oldScore));
		setProgressToAnimatedProgressBar(oldScore, oldLevel, 0);
	}

	public void hideGatheredScore() {
		gatheredScoreTextView.animate().alpha(0f).setDuration(500).setListener(null);
		streakView.animate().alpha(0f).setDuration(500).setListener(null);
	}

	public void setController(GamificationController controller) {
		this.controller = controller;
	}

	public void setLastSeen(Long lastSeen) {
		this.lastSeen = lastSeen;
	}

	/**
	 * Shows delta score and streak if not null
	 *
	 * @param delta    the score
	 */
	public void showGatheredScoreAndStreak(int delta) {
		gatheredScoreTextView.setAlpha(0);
		gatheredScoreTextView.setVisibility(VISIBLE);
		// Only positive values get an explicit '+'; negative ones already carry '-', and zero has
		// no sign.
		final String deltaScoreString = delta > 0 ? '+' + String.valueOf(delta) : String.valueOf(delta);
		gatheredScoreTextView.setText(deltaScoreString);
		gatheredScoreTextView.animate().alpha(1).setDuration(500).setListener(null);

		// Without a current streak the streak view keeps its previous text and alpha.
		if(controller.getCurrentStreak() != null) {
			final String streakString = String.format(getContext().getString(R.string.gamification_streak), controller.getCurrentStreak().getMultiplier());
			streakView.setText(streakString);
			streakView.setAlpha(0);
			streakView.setVisibility(VISIBLE);
			streakView.animate().alpha(1).setDuration(500).setListener(null);
		}
	}
}
