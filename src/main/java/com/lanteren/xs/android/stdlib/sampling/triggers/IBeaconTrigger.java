/*
 * Declares a deprecated trigger node with a check interval and an iBeacon list as configurable
 * properties. Its init, destroy and onSourceStateChanged all have empty bodies, so no scanning is
 * started and the node never calls trigger.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;

@FlowNodeAnnotation(androidPermissions = "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", category = "Deprecated", description = "This trigger fires if the specified IBeacon is in range.", name = "IBeacon in range", visibility = Level.DEVELOPER, weight = "1210")
public class IBeaconTrigger extends Trigger {

    /**
     * Seconds between checks, where 0 is described as continuous scanning. The field default
     * matches the annotation's defaultValue.
     */
    @FlowNodePropertyAnnotation(defaultValue = "10", description = "Interval to check if a IBeacon is around in seconds. IBeacon scanning consumes power, a practical value is 10 seconds. Use 0 for continuous scanning.", name = "Check interval", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer checkInterval = 10;

    /**
     * A comma-separated list of UUIDs, each optionally followed by colon-separated major and minor
     * values. The default has one entry with major 0 and minor 0.
     */
    @FlowNodePropertyAnnotation(defaultValue = "74278bda-b644-4520-8f0c-720eaf059935:0:0", description = "Comma-seperated list of IBeacon UUIDs with optional colon-seperated major and minor version.", name = "IBeacon uuids", visibility = Level.DEVELOPER)
    public String IBeaconUUIDs = "74278bda-b644-4520-8f0c-720eaf059935:0:0";

    private boolean bleAvailable=false;

    @Override
    public void destroy() {
    }

    @Override
    public void init() {
    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean isTrue) {
    }

}
