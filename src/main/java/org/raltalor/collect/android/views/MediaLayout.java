package org.raltalor.collect.android.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.javarosa.core.reference.InvalidReferenceException;
import org.javarosa.core.reference.ReferenceManager;
import org.raltalor.collect.android.utilities.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * A choice's text with its media: a play button for its audio, a button for its video and its
 * image below (a tap opens the big image, else the image, in a viewer).
 */
public class MediaLayout extends LinearLayout {
    private static final String FILE_PROVIDER = "com.lanteren.xs.android.core.utils.file.LanterenFileProvider";
    private MediaPlayer player;

    public MediaLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** The local file of a jr:// reference, or null. */
    private static File localFile(String uri) {
        if (uri == null) {
            return null;
        }
        // DeriveReference throws for a URI no factory or translator resolves; the file itself need
        // not exist, and only the image is checked for that.
        try {
            return new File(ReferenceManager.instance().DeriveReference(uri).getLocalURI());
        } catch (InvalidReferenceException e) {
            return null;
        }
    }

    private void view(File file, String type) {
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; that and a missing viewer app both end in the toast.
            Uri uri = FileProvider.getUriForFile(getContext(), FILE_PROVIDER, file);
            // The read grant lets the viewer open the content URI; FLAG_ACTIVITY_NEW_TASK lets the
            // start work when the context is not an activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(getContext(), file.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    private void toggleAudio(File audio) {
        // A tap while playing stops and releases the player instead of restarting it.
        if (player != null) {
            player.release();
            player = null;
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(audio.getAbsolutePath());
            // When playback ends the player is released and the field cleared, so the next tap
            // starts over.
            player.setOnCompletionListener(mp -> {
                mp.release();
                player = null;
            });
            // prepare is synchronous and runs on the UI thread.
            player.prepare();
            player.start();
        } catch (IOException e) {
            // The partly set up player is released and cleared, so the next tap tries again.
            player.release();
            player = null;
            Toast.makeText(getContext(), audio.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    public void setAVT(View text, String audioURI, String imageURI, String videoURI, String bigImageURI) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Width 0 with weight 1 gives the text whatever width the buttons leave.
        row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        File audio = localFile(audioURI);
        if (audio != null) {
            ImageButton audioButton = new ImageButton(getContext());
            audioButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
            audioButton.setOnClickListener(v -> toggleAudio(audio));
            row.addView(audioButton);
        }
        File video = localFile(videoURI);
        if (video != null) {
            ImageButton videoButton = new ImageButton(getContext());
            videoButton.setImageResource(android.R.drawable.ic_media_play);
            videoButton.setOnClickListener(v -> view(video, "video/*"));
            row.addView(videoButton);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        File image = localFile(imageURI);
        if (image != null && image.exists()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            // The image is scaled for the whole screen size, not for this view.
            imageView.setImageBitmap(FileUtils.getBitmapRotated(image.getAbsolutePath(), metrics.heightPixels, metrics.widthPixels));
            File big = localFile(bigImageURI);
            // Falls back to the small image when there is no big image or its file is missing.
            File shown = big != null && big.exists() ? big : image;
            imageView.setOnClickListener(v -> view(shown, "image/*"));
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
