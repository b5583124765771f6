package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.Environment4;

import timber.log.Timber;

/**
 * Called when new SD card mounted or ejected
 */

public class OnMediaMountedReceiver extends BroadcastReceiver {

    public OnMediaMountedReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any mount or eject re-scans the storage devices before the variable is updated.
        Timber.e("State of external storage was changed");
        Environment4.initDevices(context);
        Environment4.setHasExternalSdCard(context);
        // The variable may not exist in every study, so it is only set when present: to the
        // removable card found, else to the primary external storage.
        Variable v = Variables.getInstance().get("REMOVABLE_STORAGE_DIR");
        Environment4.Device card = Environment4.getExternalStorageDevice();
        if (v != null)
            v.setValue((card != null ? card : Environment.getExternalStorageDirectory()).getAbsolutePath());
    }
}
