/*
 * Drives one BeaconService instance the way Android and the beacon library would. The constructor
 * makes the app's bindService calls reach that instance. alarm() replays one of its scheduled
 * alarms, and scan() pushes beacons to every ranging notifier before replaying the result alarm.
 * Create it before the node that binds, and replay "COMMAND_START" before the first scan().
 */
package com.lanteren.xs.android.stdlib.sampling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconService;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Plays Android and the AltBeacon library around the app's BeaconService: binding, its alarms, ranging callbacks. */
final class BeaconScans {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class).create();

    BeaconScans() {
        // Binding to BeaconService returns this created service's binder, so the nodes and these
        // calls act on the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                service.get().onBind(new Intent(app, BeaconService.class)));
    }

    /** The service's alarm carrying this command goes off. */
    void alarm(String command) {
        service.withIntent(FlowNodes.alarm(intent -> command.equals(intent.getStringExtra("COMMAND")))).startCommand(0, 1);
    }

    /** One scan: the library ranges these beacons in the service's region, then the service's result alarm goes off. */
    void scan(Beacon... beacons) {
        // With all identifiers null, the region matches any beacon; an empty beacons array ranges
        // an empty list.
        Region region = new Region("MonitorAllIBeacons", null, null, null);
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), region);
        }
        alarm(BeaconService.SCANNEND_BEACONS);
    }

    static Beacon iBeacon(String uuid, int major, int minor) {
        // Each minor gets its own address: minor 2 ends it in 12, minor 1 in 11.
        return new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setParserIdentifier("IBEACON").setBluetoothAddress("00:11:22:33:44:" + (10 + minor)).build();
    }
}
