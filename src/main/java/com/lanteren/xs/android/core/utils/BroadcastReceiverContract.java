/*
 * Holds a receiver, its intent filter and its registration flag as one immutable value, so callers
 * can hand all three to BroadcastUtil.registerBroadcastReceiver together.
 */
package com.lanteren.xs.android.core.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A receiver with the filter and the export flag it is registered with (see BroadcastUtil).
 */
public class BroadcastReceiverContract {
    private final BroadcastReceiver broadcastReceiver;
    private final IntentFilter intentFilter;
    /**
     * Meant for the flags argument of BroadcastUtil.registerBroadcastReceiver, where -1 selects
     * the plain registerReceiver call without flags.
     */
    private final int broadcastReceiverAccessibility;

    public BroadcastReceiverContract(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter,
                                     int broadcastReceiverAccessibility) {
        this.broadcastReceiver = broadcastReceiver;
        this.intentFilter = intentFilter;
        this.broadcastReceiverAccessibility = broadcastReceiverAccessibility;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public int getBroadcastReceiverAccessibility() {
        return broadcastReceiverAccessibility;
    }
}
