/*
 * Declares a deprecated, developer-level trigger node for heart-rate logging that asks for the
 * app's Bluetooth permission. Its source-state handler and init both have empty bodies, so the
 * class itself reads no sensor and writes no log entry.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;

@FlowNodeAnnotation(category = "Deprecated", name = "Log Heart Rate", description = "This logs the heart rate of a BLE sensor in range.", androidPermissions = "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", visibility = Level.DEVELOPER, weight = "1110")
public class LogHeartRate extends Trigger {

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
    }

    @Override
    public void init() {
    }
}
