/*
 * Form item that plays an audio file and stores the playback position in milliseconds as its
 * integer answer. init resolves fileName through the JavaRosa reference manager to a local path.
 * It builds a player only when that file exists, then seeks to any position saved earlier.
 * createMediaPlayer opens and prepares the file synchronously and builds a PlayerControlView whose
 * player is this item, so the on-screen buttons call back into start, pause, seekTo and the
 * position getters, all of which delegate to mediaPlayer. destroy sets isRemoved so the controls
 * can finally hide, then releases the player.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.github.ogapants.playercontrolview.PlayerControlView;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.core.utils.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.IntegerData;
import org.javarosa.core.reference.InvalidReferenceException;
import org.javarosa.core.reference.ReferenceManager;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

import timber.log.Timber;

@ItemFormatAnnotation(
        description = "Plays an audio file.",
        weight = "35",
        category = "Output",
        name = "Play Audio",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.PlayAudioItem",
        visibility = Level.BETA,
        readonly = "true",
        control = "input",
        datatype = "integer")
public class PlayAudioItem extends ItemFormat implements MediaPlayer.OnPreparedListener,
        MediaController.MediaPlayerControl {
    /**
     * Holds the bare manifest name until init, which replaces it with the resolved local path; an
     * empty name is left unresolved.
     */
    @ItemFormatPropertyAnnotation(
            description = "Audio filename from the manifest.",
            name = "Audio Filename",
            visibility = Level.BETA)
    public String fileName = "";

    /**
     * True if audio scrubbing is allowed.
     */
    @ItemFormatPropertyAnnotation(
            description = "Is scrubbing (changing time in audio) allowed.",
            name = "Audio scrubbing allowed",
            visibility = Level.BETA,
            defaultValue = "true"
    )
    public Boolean showSeekBar = true;

    /** player */
    private MediaPlayer mediaPlayer;
    /** GUI BUtton */

    private PlayerControlView mController;

    /** At which position is the audio was played. */
    private Integer currentPosition;

    /** this Item is removed */
    private boolean isRemoved = false;

    public PlayAudioItem(Context context, FormEntryPrompt p, IFormController fc) {
        super(context, p, fc);
    }

    /**
     * Create player, only if file exists and loaded.
     */
    private void createMediaPlayer() {
        // prepare() is the synchronous call, so a normal return means the source is loaded; an
        // IOException is logged and also passed to the application's exception handler.
        try {
            File f = new File(fileName);
            FileInputStream fis = new FileInputStream(f);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
        } catch (IOException e) {
            Timber.e(e);
            lanterenXS.getInstance().handleException(e);
        }
        // Controls are built and added only when a player object exists; otherwise the user gets a
        // toast and the item shows nothing.
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(this);
            // hide() is swallowed while the item is live, so the control bar stays on screen
            // during playback; only destroy, after setting isRemoved, lets it hide.
            mController = new PlayerControlView(context) {
                @Override
                public void hide() {
                    if (isRemoved) {
                        super.hide();
                    }
                }
            };
            // The view drives playback through this item's MediaPlayerControl methods, so play,
            // pause and seek go to mediaPlayer via start, pause and seekTo.
            mController.setPlayer(this);
            // Restyles the stock controls: white background, black time texts, and this app's
            // black pause, play, fast-forward and rewind icons.
            PlayerControlView.ViewHolder vh = mController.getViewHolder();
            vh.controlsBackground.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            vh.currentTimeText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            vh.totalTimeText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            vh.pausePlayButton.setPauseDrawable(ContextCompat.getDrawable(context,
                    R.drawable.baseline_pause_black_36));
            vh.pausePlayButton.setPlayDrawable(ContextCompat.getDrawable(context,
                    R.drawable.baseline_play_arrow_black_36));
            vh.fastForwardButton.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.baseline_fast_forward_black_36));
            vh.fastRewindButton.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.baseline_fast_rewind_black_36));
            // The card is inflated without a parent; the controller attaches into it and the card
            // itself is added to this item's layout.
            CardView cv = (CardView) LayoutInflater.from(context).inflate(R.layout.base_card, null);
            mController.attach(cv);
            // 8 dp padding on all four sides, converted to pixels for the current display.
            mController.setPadding(DisplayUtil.dp2px(8.0F, context), DisplayUtil
                    .dp2px(8.0F, context), DisplayUtil.dp2px(8.0F, context), DisplayUtil.dp2px(8.0F, context));
            addView(cv);
        } else {
            lanterenXS.getInstance().showToast("Cannot play audio file", Toast.LENGTH_LONG);
        }
    }

    /**
     * Update mediaplayer with the old position.
     */
    private void upateSeekBar() {
        // The saved answer is the position in milliseconds written by getAnswer; a stored 42000,
        // for example, resumes playback 42 seconds in. Nothing happens without both a saved answer
        // and a player.
        if (mPrompt.getAnswerValue() != null && mediaPlayer != null) {
            mediaPlayer.seekTo((Integer) mPrompt.getAnswerValue().getValue());
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // Both seek directions follow the showSeekBar property; seekTo checks the same flag, so a
        // disabled seek bar also blocks programmatic seeks.
        return showSeekBar;
    }

    @Override
    public boolean canSeekForward() {
        return showSeekBar;
    }

    /**
     * Nothing to clear: the answer is derived from the player position, not from user input.
     */
    @Override
    public void clearAnswer() {
    }

    @Override
    public void destroy(Context context) {
        // isRemoved must be set before hide(), otherwise the overridden hide() does nothing.
        // stop() precedes reset() and release(); on a player that never prepared, stop() throws and
        // is only logged, and the player is still reset and released.
        if (mediaPlayer != null) {
            isRemoved = true;
            mController.hide();
            mController = null;
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Refreshes the cached position from the live player, then falls back to the value cached by
     * the last call, so after destroy the last read position is still returned; the answer is null
     * only if no player ever existed when this was called.
     */
    @Override
    public IAnswerData getAnswer() {
        if (mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        if (currentPosition != null) {
            return new IntegerData(currentPosition);
        } else {
            return null;
        }
    }

    /**
     * No audio session id or buffering progress is reported; both are fixed at 0.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Without a player the controls see position 0 and duration 0.
     */
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void init() {
        super.init();
        try {
            if (fileName != null && !fileName.equals("")) {
                fileName = ReferenceManager.instance().DeriveReference("jr://audio/" + fileName).getLocalURI();
            }
            if (fileName != null && new File(fileName).exists()) {
                createMediaPlayer();
                // Must follow createMediaPlayer, since restoring the saved position needs the
                // player to exist.
                upateSeekBar();
            } else {
                lanterenXS.getInstance().showToast("Audio file not found", Toast.LENGTH_LONG);
            }
        } catch (InvalidReferenceException e) {
            Timber.e(e);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Shows the controls only while the item is live; a BadTokenException from the window is
     * logged and not rethrown.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!isRemoved && mController != null) {
            try {
                mController.setEnabled(true);
                mController.show();
            } catch (WindowManager.BadTokenException windowManager) {
                Timber.e(windowManager, "Could not enable AudioMediaController: " + windowManager.getMessage());
            }
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        // With scrubbing disabled the request is ignored and playback continues from where it is.
        if (mediaPlayer != null && showSeekBar) {
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * The item has no text input, so focusing it hides any open soft keyboard.
     */
    @Override
    public void setFocus(Context context) {
        InputMethodManager mgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Long clicks are not wired to anything for this item.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener ocl) {

    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
