// Stand-in for net.simonvt:android-numberpicker (a backport of the platform NumberPicker, served by
// no reachable registry): the platform NumberPicker does the work.
package net.simonvt.numberpicker;

import android.content.Context;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context) {
        super(context);
    }
}
