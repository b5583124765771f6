/*
 * Shows an image read from a file resolved from the prompt, records where the user lifts a finger
 * as fractions of the image view's width and height, draws a marker there, and returns the pair as
 * a JSON array string. init builds the frame and marker view, then initImageViewAndTouchListener
 * decodes the bitmap and installs the touch handler. A one-shot global layout listener restores a
 * saved answer once the views have sizes, because setMarker multiplies the fractions by the view's
 * current width and height. positionXY is shared by the touch handler, the layout listener,
 * clearAnswer and getAnswer.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.stdlib.Util;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

import timber.log.Timber;

@SuppressLint("NewApi")
@ItemFormatAnnotation(
        name = "Image Marker",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.ImageMarkerItem",
        category="Free Input",
        description= "Displays an Image and returns the position (x,y) where the proband has clicked.",
        visibility = Level.DEVELOPER,
        datatype="string",
        control="input",
        weight = "20",
        readonly = "true")
public class ImageMarkerItem extends ItemFormat {
    //image
    private ImageView mImageView;
    /**
     * Holds the image and, on top of it, the marker; it must be created in init before
     * initImageViewAndTouchListener adds to it.
     */
    private FrameLayout mFrameLayout;
    /**
     * One params object reused for every marker placement; its top and left margins set the
     * marker's top-left corner.
     */
    private FrameLayout.LayoutParams mTVLayout;
    /**
     * The marker view: a TextView with no text, showing only the marker drawable on its left.
     */
    private TextView mTextView;

    /**
     * Overwritten in init with the path returned by Util.setFileLocationString.
     */
    @ItemFormatPropertyAnnotation(
            name = "Image Filename",
            description = "Image filename from the manifest.",
            visibility = Level.BETA)
    public String fileName = "";

    /**
     * Positions are fractions from 0 to 1 of the image view, and -1 means none; picRatio stays -1
     * until a bitmap has been decoded.
     */
    private float posX = -1, posY = -1;
    // also need width and height *or ratio* to reconstruct
    private float picRatio = -1;

    /**
     * Half of this is subtracted from both margins so the marker is centred on the touch point (30
     * / 2 = 15 in integer division).
     */
    private static final int MARKER_SIZE = 30;

    private Gson gson = new Gson();
    /**
     * Either empty or exactly [x, y]; this list is what getAnswer serialises.
     */
    private ArrayList< Float > positionXY = new ArrayList<>();

    public ImageMarkerItem(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
    }

    /**
     * If the file does not exist, nothing is built and the frame is never attached, so the item
     * shows no image.
     */
    private void initImageViewAndTouchListener() {

        File f = new File(fileName);

        if (f.exists()) {

            Bitmap bitmap;

            bitmap=BitmapFactory.decodeFile(f.getAbsolutePath());


            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            // save ratio
            if (width >= height) {
                // Always shorter side over longer side, so 800x600 and 600x800 both give 0.75 and
                // orientation is not kept.
                picRatio = height / width;
            } else {
                picRatio = width / height;
            }

            // image stuff, behaviour
            mImageView = new ImageView(this.context);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setAdjustViewBounds(true);

            mImageView.setImageBitmap(bitmap);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;

            // The image is added first, so the marker view added later in setMarker draws above
            // it.
            mFrameLayout.addView(mImageView, params);

            mImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View arg0, MotionEvent me) {

                    int action = me.getAction();
                    // Only the finger lift records a position; dividing by the view size turns a
                    // lift at x=270 on a 1080 px wide view into 0.25.
                    if (me.getAction() == MotionEvent.ACTION_UP) {

                        // set marker position
                        posX = me.getX() / mImageView.getWidth();
                        posY = me.getY() / mImageView.getHeight();
                        // A finger dragged off the image before lifting gives a fraction outside
                        // 0..1 and is not stored.
                        if ( (posX >= 0 && posX <= 1) && (posY >= 0 && posY <= 1) ) {
                            // Clearing first keeps the list at exactly two entries.
                            positionXY.clear();
                            positionXY.add(posX);
                            positionXY.add(posY);
                            setMarker();
                            Timber.log(Log.VERBOSE, "ratio: "+ picRatio + " x: " + posX + " y: " + posY);
                        }
                    }
                    action = me.getAction();
                    // Returning true consumes ACTION_DOWN, which Android requires before it
                    // delivers the later ACTION_UP to this listener.
                    return true;
                }
            });


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The frame is attached to the item only here, after the image is in place.
            this.addView(mFrameLayout, lp);

        }
    }

    /**
     * Kept in a field so the listener can unregister itself after its first run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    private void setMarker() {
        // The marker is removed before being re-added because a view can have only one parent, and
        // adding it twice would throw.
        mFrameLayout.removeView(mTextView);
        // With posX 0.25 and a 1080 px wide view, the left margin is 270 - 15 = 255.
        mTVLayout.setMargins((int) (posX * mImageView.getWidth() - MARKER_SIZE / 2), (int) (posY * mImageView.getHeight() - MARKER_SIZE / 2), 0, 0);
        mTextView.setLayoutParams(mTVLayout);
        mFrameLayout.addView(mTextView);
    }

    @Override
    public void clearAnswer() {
        // Hides the frame and empties positionXY, so getAnswer returns "[]".
        positionXY.clear();
        // The null check covers calls made before init has created the frame.
        if (mFrameLayout != null) {
            mFrameLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public IAnswerData getAnswer() {
        // An empty list serialises to "[]", a set position to something like "[0.25,0.5]".
        String stringJson = gson.toJson(positionXY);
        return new StringData(stringJson);
    }

    @Override
    public void init() {
        super.init();

        //image stuff
        mFrameLayout = new FrameLayout(getContext());
        mTextView = new TextView(getContext());


        mTVLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mTVLayout.gravity = Gravity.TOP;

        // Puts the marker drawable on the left of the otherwise empty TextView.
        mTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker, 0, 0, 0);

        // set image file name (should be just one file, fileName string var is used to access file)
        fileName = Util.setFileLocationString("images", mPrompt, "fileName");
        // init the ImageView
        initImageViewAndTouchListener();

        // once laid out, a saved answer is read back and the marker is redrawn.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The saved answer text is the JSON written by getAnswer, parsed back into a list
                // of floats that replaces positionXY.
                if (mPrompt.getAnswerValue() != null) {
                    Type type = new TypeToken<ArrayList< Float >>(){}.getType();
                    positionXY = gson.fromJson(mPrompt.getAnswerText(), type);
                    // Only a two-entry list restores the position; any other size leaves posX and
                    // posY unchanged.
                    if (positionXY.size() == 2) {
                        posX = positionXY.get(0);
                        posY = positionXY.get(1);
                    }
                }
                // picRatio is -1 only when no bitmap was decoded, in which case mImageView was
                // never created and setMarker cannot run.
                if (posX != -1 && posY != -1 && picRatio != -1) {
                    setMarker();
                }
                // Unregistering here makes the restore run on the first layout pass only.
                getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    @Override
    public void setFocus(Context context) {
        // Hide the IM
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard, since this item takes no typed input.
        inputManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    /**
     * Left empty, so a long-click listener supplied by the caller is never attached to any view of
     * this item.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
    }


}
