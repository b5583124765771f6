// Replacement for the PlayerControlView library (com.github.ogapants.playercontrolview, served only outside
// the registries reached here): media controls (rewind, play/pause, fast forward, a seek bar with the current
// and total time) for a MediaController.MediaPlayerControl, shown inside the view it is attached to and
// hidden after a timeout unless always shown.
package com.github.ogapants.playercontrolview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class PlayerControlView extends FrameLayout {
    private final ViewHolder viewHolder;
    private MediaController.MediaPlayerControl player;
    private int fastForwardMs = 15000, fastRewindMs = 5000, showTimeoutMs = 3000;
    private boolean alwaysShow, dragging;
    private final Runnable hideAction = this::hide;
    private final Runnable updateAction = this::updateProgress;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout background = new LinearLayout(context);
        background.setOrientation(LinearLayout.VERTICAL);
        int id = getResources().getIdentifier("controls_background", "id", context.getPackageName());
        background.setId(id != 0 ? id : View.generateViewId());
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        ImageButton rewind = new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
        rewind.setImageDrawable(context.getDrawable(android.R.drawable.ic_media_rew));
        PausePlayButton pausePlay = new PausePlayButton(context);
        ImageButton forward = new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
        forward.setImageDrawable(context.getDrawable(android.R.drawable.ic_media_ff));
        buttons.addView(rewind);
        buttons.addView(pausePlay);
        buttons.addView(forward);
        LinearLayout progress = new LinearLayout(context);
        progress.setGravity(Gravity.CENTER_VERTICAL);
        TextView current = new TextView(context);
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        TextView total = new TextView(context);
        progress.addView(current);
        progress.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        progress.addView(total);
        background.addView(buttons);
        background.addView(progress);
        addView(background);
        viewHolder = new ViewHolder(background, seekBar, total, current, pausePlay, forward, rewind);

        pausePlay.setOnClickListener(v -> {
            if (player == null) return;
            if (player.isPlaying()) player.pause();
            else player.start();
            show();
        });
        forward.setOnClickListener(v -> seekBy(fastForwardMs));
        rewind.setOnClickListener(v -> seekBy(-fastRewindMs));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (!fromUser || player == null) return;
                int position = (int) ((long) player.getDuration() * value / 1000);
                player.seekTo(position);
                current.setText(time(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                show();
            }
        });
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        updateProgress();
    }

    public void setFastForwardMs(int ms) {
        fastForwardMs = ms;
    }

    public void setFastRewindMs(int ms) {
        fastRewindMs = ms;
    }

    public void setShowTimeoutMs(int ms) {
        showTimeoutMs = ms;
    }

    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    /** Puts the controls at the bottom of the given view. */
    public void attach(ViewGroup parent) {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void attach(Activity activity) {
        attach((ViewGroup) activity.findViewById(android.R.id.content));
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        show(showTimeoutMs);
    }

    public void show(int timeoutMs) {
        setVisibility(VISIBLE);
        updateProgress();
        removeCallbacks(hideAction);
        if (!alwaysShow && timeoutMs > 0) postDelayed(hideAction, timeoutMs);
    }

    public void hide() {
        removeCallbacks(hideAction);
        removeCallbacks(updateAction);
        setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (viewHolder == null) return;
        viewHolder.pausePlayButton.setEnabled(enabled);
        viewHolder.fastForwardButton.setEnabled(enabled && player != null && player.canSeekForward());
        viewHolder.fastRewindButton.setEnabled(enabled && player != null && player.canSeekBackward());
        viewHolder.seekBar.setEnabled(enabled && player != null && (player.canSeekForward() || player.canSeekBackward()));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideAction);
        removeCallbacks(updateAction);
        super.onDetachedFromWindow();
    }

    private void seekBy(int ms) {
        if (player == null) return;
        player.seekTo(Math.max(0, Math.min(player.getDuration(), player.getCurrentPosition() + ms)));
        show();
    }

    private void updateProgress() {
        removeCallbacks(updateAction);
        if (player == null) return;
        int position = player.getCurrentPosition(), duration = player.getDuration();
        if (!dragging) viewHolder.seekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        viewHolder.seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        viewHolder.currentTimeText.setText(time(position));
        viewHolder.totalTimeText.setText(time(duration));
        viewHolder.pausePlayButton.toggleImage(player.isPlaying());
        if (isShowing()) postDelayed(updateAction, 1000 - position % 1000);
    }

    private static String time(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static class ViewHolder {
        public final View controlsBackground;
        public final SeekBar seekBar;
        public final TextView totalTimeText;
        public final TextView currentTimeText;
        public final PausePlayButton pausePlayButton;
        public final ImageButton fastForwardButton;
        public final ImageButton fastRewindButton;

        ViewHolder(View controlsBackground, SeekBar seekBar, TextView totalTimeText, TextView currentTimeText,
                   PausePlayButton pausePlayButton, ImageButton fastForwardButton, ImageButton fastRewindButton) {
            this.controlsBackground = controlsBackground;
            this.seekBar = seekBar;
            this.totalTimeText = totalTimeText;
            this.currentTimeText = currentTimeText;
            this.pausePlayButton = pausePlayButton;
            this.fastForwardButton = fastForwardButton;
            this.fastRewindButton = fastRewindButton;
        }
    }
}
