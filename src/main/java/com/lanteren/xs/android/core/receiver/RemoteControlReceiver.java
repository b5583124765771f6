/*
 * Starts or stops sampling when an Intent carries one of two custom actions; Intents with any
 * other action are ignored. Starting calls init on the app singleton before startSampling, so the
 * app is set up before sampling begins. Stopping calls only stopSampling, without any init or
 * shutdown.
 */
package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;

import timber.log.Timber;

public class RemoteControlReceiver extends BroadcastReceiver {
    /**
     * External components must send exactly these action strings; the comparison is exact and
     * case-sensitive.
     */
    public static final String START_SAMPLING_ACTION = "com.lanteren.xs.android.core.intent.action.START_SAMPLING";
    public static final String STOP_SAMPLING_ACTION = "com.lanteren.xs.android.core.intent.action.STOP_SAMPLING";

    public RemoteControlReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(START_SAMPLING_ACTION)) {
            Timber.log(Log.DEBUG, "Start Sampling");
            lanterenXS.getInstance().init();
            lanterenXS.getInstance().startSampling();
        } else if (intent.getAction().equals(STOP_SAMPLING_ACTION)) {
            Timber.log(Log.DEBUG, "Stop Sampling");
            lanterenXS.getInstance().stopSampling();
        }
    }
}
