/*
 * Registers a broadcast receiver, choosing between the platform call without flags and the
 * AndroidX call that passes the export flag.
 */
package com.lanteren.xs.android.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public class BroadcastUtil {

    /**
     * Registers the receiver. The flag is Context.RECEIVER_EXPORTED (2), RECEIVER_NOT_EXPORTED (4),
     * or -1 for a receiver of system broadcasts only, which needs neither.
     */
    public static void registerBroadcastReceiver(Context context, BroadcastReceiver receiver,
                                                 IntentFilter filter, int flags) {
        if (flags == -1) {
            context.registerReceiver(receiver, filter);
        } else {
            // ContextCompat applies the export flag only on platform versions that support it, so
            // callers need no version check.
            ContextCompat.registerReceiver(context, receiver, filter, flags);
        }
    }
}
