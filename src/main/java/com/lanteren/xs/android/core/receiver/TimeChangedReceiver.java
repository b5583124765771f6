/*
 * Restarts the app singleton when the system time, time zone or date changes. It calls shutDown,
 * init and bootComplete in that order, so the old state is torn down before it is rebuilt and
 * started again under the new clock. Any other action is ignored.
 */
package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;

import timber.log.Timber;

/**
 * This receiver should be called when the System Time (or TimeZone) is changed
 */
public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            Timber.log(Log.DEBUG, "Time Changed");
            lanterenXS.getInstance().shutDown();
            lanterenXS.getInstance().init();
            lanterenXS.getInstance().bootComplete();
        }
    }
}
