/*
 * Removes each button's text transformation so its title keeps the case it was set with.
 */
package com.lanteren.xs.android.core.utils;

import android.widget.Button;

public class GingerbreadUtil {
    public static void forceLowerCaseTitleOnButton(final Button... buttons) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setTransformationMethod(null);
        }
    }
}
