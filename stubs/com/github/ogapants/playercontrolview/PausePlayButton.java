// Stand-in for com.github.ogapants:PlayerControlView (served by no reachable registry): the
// play/pause button of the control bar, showing the play or the pause drawable.
package com.github.ogapants.playercontrolview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

public class PausePlayButton extends ImageButton {
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private boolean playing;

    public PausePlayButton(Context context) {
        super(context);
        setImageResource(android.R.drawable.ic_media_play);
    }

    public void setPlayDrawable(Drawable drawable) {
        playDrawable = drawable;
        setPlaying(playing);
    }

    public void setPauseDrawable(Drawable drawable) {
        pauseDrawable = drawable;
        setPlaying(playing);
    }

    /** Shows pause while playing, play otherwise. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        Drawable d = playing ? pauseDrawable : playDrawable;
        if (d != null) {
            setImageDrawable(d);
        } else {
            setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }
}
