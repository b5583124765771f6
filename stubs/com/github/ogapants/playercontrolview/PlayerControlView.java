// Stand-in for com.github.ogapants:PlayerControlView (served by no reachable registry): a control
// bar (rewind, play/pause, fast-forward, seek bar, elapsed and total time) driving a
// MediaController.MediaPlayerControl, attached into a given view group.
package com.github.ogapants.playercontrolview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
    private static final int FAST_FORWARD_MS = 15000;
    private static final int REWIND_MS = 5000;

    public static class ViewHolder {
        public final LinearLayout controlsBackground;
        public final SeekBar seekBar;
        public final TextView totalTimeText;
        public final TextView currentTimeText;
        public final PausePlayButton pausePlayButton;
        public final ImageButton fastForwardButton;
        public final ImageButton fastRewindButton;

        ViewHolder(Context context) {
            controlsBackground = new LinearLayout(context);
            seekBar = new SeekBar(context);
            totalTimeText = new TextView(context);
            currentTimeText = new TextView(context);
            pausePlayButton = new PausePlayButton(context);
            fastForwardButton = new ImageButton(context);
            fastRewindButton = new ImageButton(context);
        }
    }

    private final ViewHolder viewHolder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaController.MediaPlayerControl player;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (getVisibility() == VISIBLE) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public PlayerControlView(Context context) {
        super(context);
        viewHolder = new ViewHolder(context);
        ViewHolder h = viewHolder;
        // the library's id "controls_background", merged into the app's resources
        h.controlsBackground.setId(getResources().getIdentifier("controls_background", "id", context.getPackageName()));
        h.controlsBackground.setOrientation(LinearLayout.VERTICAL);
        h.fastRewindButton.setImageResource(android.R.drawable.ic_media_rew);
        h.fastForwardButton.setImageResource(android.R.drawable.ic_media_ff);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(h.fastRewindButton);
        buttons.addView(h.pausePlayButton);
        buttons.addView(h.fastForwardButton);
        LinearLayout progress = new LinearLayout(context);
        progress.setGravity(Gravity.CENTER_VERTICAL);
        progress.addView(h.currentTimeText);
        progress.addView(h.seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        progress.addView(h.totalTimeText);
        h.controlsBackground.addView(buttons);
        h.controlsBackground.addView(progress);
        addView(h.controlsBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        h.pausePlayButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            refresh();
        });
        h.fastForwardButton.setOnClickListener(v -> seekBy(FAST_FORWARD_MS));
        h.fastRewindButton.setOnClickListener(v -> seekBy(-REWIND_MS));
        h.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private static String time(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private void seekBy(int ms) {
        if (player != null) {
            player.seekTo(Math.max(0, Math.min(player.getDuration(), player.getCurrentPosition() + ms)));
            refresh();
        }
    }

    private void refresh() {
        if (player == null) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        viewHolder.seekBar.setMax(Math.max(0, duration));
        viewHolder.seekBar.setProgress(position);
        viewHolder.currentTimeText.setText(time(position));
        viewHolder.totalTimeText.setText(time(duration));
        viewHolder.pausePlayButton.setPlaying(player.isPlaying());
        viewHolder.fastForwardButton.setEnabled(player.canSeekForward());
        viewHolder.fastRewindButton.setEnabled(player.canSeekBackward());
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        refresh();
    }

    /** Puts the control bar into the given view group. */
    public void attach(ViewGroup parent) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this);
        show();
    }

    public void show() {
        setVisibility(VISIBLE);
        handler.removeCallbacks(update);
        handler.post(update);
    }

    public void hide() {
        setVisibility(GONE);
        handler.removeCallbacks(update);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ViewHolder h = viewHolder;
        for (View v : new View[]{h.seekBar, h.pausePlayButton, h.fastForwardButton, h.fastRewindButton}) {
            v.setEnabled(enabled);
        }
    }
}
