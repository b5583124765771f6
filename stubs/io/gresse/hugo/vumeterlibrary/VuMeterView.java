// Replacement for the VU meter library (io.gresse.hugo.vumeterlibrary, no registry serves it): a few bars
// that move to random heights while playing (resume) and settle or freeze when stopped or paused.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private static final int BLOCKS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] heights = new float[BLOCKS];
    private final float[] targets = new float[BLOCKS];
    private boolean playing;

    public VuMeterView(Context context) {
        this(context, null);
    }

    /**
     * Only View reads attrs; none of the library's own layout attributes are read here, so the bar
     * count, spacing and speed stay fixed.
     */
    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Starts the bars moving; without animate they jump to their first heights. */
    public void resume(boolean animate) {
        playing = true;
        for (int i = 0; i < BLOCKS; i++) {
            targets[i] = random.nextFloat();
            if (!animate) heights[i] = targets[i];
        }
        postInvalidateOnAnimation();
    }

    /** Freezes the bars where they are. */
    public void pause() {
        playing = false;
    }

    /** Stops; the bars fall to the bottom, smoothly with withAnimation. */
    public void stop(boolean withAnimation) {
        playing = false;
        for (int i = 0; i < BLOCKS; i++) {
            targets[i] = 0;
            if (!withAnimation) heights[i] = 0;
        }
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = getWidth() / (BLOCKS * 4f);
        float width = (getWidth() - gap * (BLOCKS - 1)) / BLOCKS;
        boolean moving = false;
        for (int i = 0; i < BLOCKS; i++) {
            heights[i] += (targets[i] - heights[i]) * 0.2f;
            if (Math.abs(targets[i] - heights[i]) < 0.01f) {
                heights[i] = targets[i];
                if (playing) targets[i] = random.nextFloat();
            }
            moving |= heights[i] != targets[i];
            float left = i * (width + gap);
            canvas.drawRect(left, getHeight() * (1 - heights[i]), left + width, getHeight(), paint);
        }
        if (moving || playing) postInvalidateOnAnimation();
    }
}
