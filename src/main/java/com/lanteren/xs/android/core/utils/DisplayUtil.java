/*
 * Converts dp to pixels by the screen density; for example, 10 dp at density 2.75 gives 27.5,
 * which rounds to 28.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;

public class DisplayUtil {

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
