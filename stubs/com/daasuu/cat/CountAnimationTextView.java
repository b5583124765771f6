// Replacement for the CountAnimationTextView library (com.daasuu.cat, no registry serves it): a TextView
// that counts its number from one value to another with a ValueAnimator, telling a listener at start and end.
package com.daasuu.cat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountAnimationTextView extends AppCompatTextView {
    private final ValueAnimator animator = new ValueAnimator();
    private CountAnimationListener listener;

    public CountAnimationTextView(Context context) {
        this(context, null);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.addUpdateListener(a -> setText(String.valueOf(a.getAnimatedValue())));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onAnimationStart(animator.getAnimatedValue());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onAnimationEnd(animator.getAnimatedValue());
            }
        });
    }

    public CountAnimationTextView setAnimationDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public CountAnimationTextView setCountAnimationListener(CountAnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public void countAnimation(int fromValue, int toValue) {
        if (animator.isRunning()) animator.cancel();
        animator.setIntValues(fromValue, toValue);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public interface CountAnimationListener {
        void onAnimationStart(Object animatedValue);

        void onAnimationEnd(Object animatedValue);
    }
}
