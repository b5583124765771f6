// Replacement for material-dialogs 0.9.6.0 (built on android.support, which can't be had): which button
// of a MaterialDialog was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
