/*
 * Declares a deprecated, developer-level trigger node for beacon logging that asks for the app's
 * Bluetooth permission and exposes one editable check interval. Its constructor, init, destroy and
 * source-state handler all have empty bodies, so the class itself starts no scan and writes no
 * entries.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry;

@FlowNodeAnnotation(category = "Deprecated", name = "Log IBeacons in range", description = "This logger logs all IBeacons in range.", androidPermissions = "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", visibility = Level.DEVELOPER, weight = "1120")
public class LogIBeacon extends Trigger {

    /**
     * The flow editor shows this as a required whole number of seconds, defaulting to 10. The
     * property description treats 0 as continuous scanning.
     */
    @FlowNodePropertyAnnotation(name = "Check interval", description = "Interval to check if a IBeacon is around in seconds. IBeacon scanning consumes power, a practical value is 10 seconds.  Use 0 for continuous scanning.", validation = "required:true, digits:true", visibility = Level.DEVELOPER, defaultValue = "10")
    public Integer checkInterval = 10;
    private UnisensEventEntry log;

    public LogIBeacon() {

    }

    @Override
    public void destroy() {
    }

    @Override
    public void init() {
    }


    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
    }
}
