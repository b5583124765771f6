// Replacement for the PlayerControlView library (com.github.ogapants.playercontrolview, served only outside
// the registries reached here): the button that shows play or pause, whichever the player is not doing.
package com.github.ogapants.playercontrolview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

public class PausePlayButton extends ImageButton {
    private Drawable pauseDrawable, playDrawable;
    private boolean playing;

    public PausePlayButton(Context context) {
        super(context, null, android.R.attr.borderlessButtonStyle);
        pauseDrawable = context.getDrawable(android.R.drawable.ic_media_pause);
        playDrawable = context.getDrawable(android.R.drawable.ic_media_play);
        toggleImage(false);
    }

    public void setPauseDrawable(Drawable drawable) {
        pauseDrawable = drawable;
        toggleImage(playing);
    }

    public void setPlayDrawable(Drawable drawable) {
        playDrawable = drawable;
        toggleImage(playing);
    }

    public void toggleImage(boolean isPlaying) {
        playing = isPlaying;
        setImageDrawable(isPlaying ? pauseDrawable : playDrawable);
    }
}
