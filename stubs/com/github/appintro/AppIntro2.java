// Replacement for the AppIntro library (com.github.appintro, no registry serves it): an activity that shows
// the added slides one at a time above a bar with Skip (Back in wizard mode), Next and, on the last slide,
// Done; Skip and Done call onSkipPressed and onDonePressed with the slide shown.
package com.github.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {
    private static final String CURRENT = "appintro_current";
    // A fixed id, so that the slide the fragment manager restores finds its container again.
    private static final int CONTAINER_ID = 0x00A1A1A1;
    private final List<Fragment> slides = new ArrayList<>();
    private FrameLayout container;
    private Button skip, next, done;
    private int current;
    private boolean wizardMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) current = savedInstanceState.getInt(CURRENT);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skip = button(bar, "Skip", v -> {
            if (wizardMode) show(current - 1);
            else onSkipPressed(currentSlide());
        });
        View space = new View(this);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        next = button(bar, "Next", v -> show(current + 1));
        done = button(bar, "Done", v -> onDonePressed(currentSlide()));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (current > 0) {
                    show(current - 1);
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    private Button button(LinearLayout bar, String text, View.OnClickListener listener) {
        Button b = new Button(this, null, android.R.attr.borderlessButtonStyle);
        b.setText(text);
        b.setOnClickListener(listener);
        bar.addView(b);
        return b;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isFinishing() && !slides.isEmpty()) show(current);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT, current);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    /** In wizard mode the Skip button goes back a slide instead. */
    public void setWizardMode(boolean wizardMode) {
        this.wizardMode = wizardMode;
        if (!slides.isEmpty()) updateButtons();
    }

    /** Hides the status and navigation bars until swiped in. */
    public void setImmersive(boolean immersive) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        if (immersive) controller.hide(WindowInsetsCompat.Type.systemBars());
        else controller.show(WindowInsetsCompat.Type.systemBars());
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(current);
    }

    /**
     * Slides change only through the buttons and the Back key here, whereas the real AppIntro2
     * holds its slides in a pager that the user can also swipe between.
     */
    private void show(int index) {
        if (index < 0 || index >= slides.size()) return;
        current = index;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(index)).commit();
        updateButtons();
    }

    private void updateButtons() {
        boolean last = current == slides.size() - 1;
        skip.setText(wizardMode ? "Back" : "Skip");
        skip.setVisibility(wizardMode && current == 0 ? View.INVISIBLE : View.VISIBLE);
        next.setVisibility(last ? View.GONE : View.VISIBLE);
        done.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    protected void onSkipPressed(@Nullable Fragment currentFragment) {
    }

    protected void onDonePressed(@Nullable Fragment currentFragment) {
    }
}
