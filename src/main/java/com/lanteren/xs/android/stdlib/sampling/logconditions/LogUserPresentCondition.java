/*
 * Records whether the display is on as a stream of INT32 values in the "DisplayOn" log, with 1 for
 * on and 0 for off. `init` builds the log, an intent filter for screen on, screen off and
 * shutdown, and a receiver that writes the values. The receiver is registered only while the
 * source node is on. Screen on and off broadcasts are written every time they arrive, even when
 * the state repeats. Shutdown writes 0 only if the last known state was on.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogCondition;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

@FlowNodeAnnotation(category = "Logging", description = "This condition is true if the display is on.", name = "Log Display On/Off", visibility = Level.ALPHA, weight = "50")
public class LogUserPresentCondition extends LogCondition {

    private static final int STATE_SCREEN_OFF = 0;
    private BroadcastReceiver yourReceiver;
    private IntentFilter theFilter;
    private static final int STATE_SCREEN_ON = 1;
    /**
     * Starts as on, so a shutdown broadcast before any screen broadcast still writes a 0. No value
     * is written when the receiver is registered.
     */
    private int deviceState = STATE_SCREEN_ON;
    private UnisensValuesEntry log;

    @Override
    public void init() {
        this.log = UnisensLogger.getValueLog("DisplayOn", new String[]{"DisplayOn"}, UnisensDataType.INT32, 1.0);
        this.theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_SHUTDOWN);
        // Kept in a field so the same instance can be unregistered later. It also updates
        // `deviceState` in the enclosing node.
        yourReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    deviceState = STATE_SCREEN_ON;
                    UnisensLogger.appendValue(log, deviceState);
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    deviceState = STATE_SCREEN_OFF;
                    UnisensLogger.appendValue(log, deviceState);
                } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                    //just set state to off if the ScreenOff was missed
                    if (deviceState == STATE_SCREEN_ON) {
                        deviceState = STATE_SCREEN_OFF;
                        UnisensLogger.appendValue(log, deviceState);
                    }
                }
            }
        };
    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean newState) {
        if (newState) {
            getContext().registerReceiver(yourReceiver, theFilter);
        } else {
            // `unregisterReceiver` throws `IllegalArgumentException` for a receiver that is not
            // registered, as when off arrives before any on. Such exceptions are caught and
            // ignored here.
            try {
                getContext().unregisterReceiver(yourReceiver);
            } catch (Exception e) {

            }
        }
    }

}
