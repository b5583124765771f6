/*
 * Callback that receives an Intent, together with a flag saying whether it came from a sticky
 * broadcast.
 */
package com.lanteren.xs.android.core.listeners;

import android.content.Intent;

public interface BroadcastReceivedListener {
    void onBroadcastReceived(Intent intent, boolean isStickyBroadcast);
}
