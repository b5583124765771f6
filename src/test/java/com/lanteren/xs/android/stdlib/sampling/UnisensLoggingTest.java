/*
 * Sets up device state Robolectric lacks: a sticky battery broadcast, a light sensor, memory and
 * process figures, a variable and a local NTP server. It activates the log nodes, produces one
 * event for each and stops one. It then archives the log, unzips the archive and reads each
 * entry's first sample back. The second test drives LogBeacon through BeaconScans and reads back
 * its enter and exit events. Both start with UnisensLogger.deleteLog(), so the one archive found
 * is this test's own.
 */
package com.lanteren.xs.android.stdlib.sampling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Debug;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.stdlib.sampling.logactions.LogCPUAndMemoryAction;
import com.lanteren.xs.android.stdlib.sampling.logactions.LogLightAction;
import com.lanteren.xs.android.stdlib.sampling.logactions.LogTrafficAction;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogBatteryLevel;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogBeacon;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogDeviceRunning;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogLocationGps;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogMusicTracks;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogMutableValues;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogNotifications;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogOffsetToNtp;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationAccessService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

import ntp.NtpTime;

import org.apache.commons.net.ntp.TimeStamp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.unisens.Event;
import org.unisens.EventEntry;
import org.unisens.Unisens;
import org.unisens.UnisensFactoryBuilder;
import org.unisens.Value;
import org.unisens.ValuesEntry;

/** Log conditions and log actions write a Unisens dataset, read back here; then it is archived for upload. */
@RunWith(RobolectricTestRunner.class)
public class UnisensLoggingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearVariables() {
        FlowNodes.clearVariables();
    }

    /**
     * Switches on every node, then idles the main looper once so work they post there on start
     * runs before the test goes on.
     */
    private static void activate(FlowNode... nodes) {
        for (FlowNode node : nodes) {
            node.onSourceStateChanged(null, true);
        }
        ShadowLooper.idleMainLooper();
    }

    private static Number first(Unisens unisens, String entry, int channel) throws Exception {
        // Reads up to the first 10 samples of "<entry>.csv". Array.get takes the channel from the
        // sample's data array whatever its primitive type, e.g. Memory channel 1 is the available
        // memory.
        Value[] values = ((ValuesEntry) unisens.getEntry(entry + ".csv")).read(0, 10);
        // Fails with the entry's name when it holds no sample, which is all TrafficRx is checked
        // for.
        assertTrue(entry, values.length > 0);
        return (Number) Array.get(values[0].getData(), channel);
    }

    /** A small NTP server on 127.0.0.1 whose clock is 3 s behind this machine's. */
    private static DatagramSocket ntpServer() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the caller reads it
        // back with getLocalPort().
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket request = new DatagramPacket(new byte[48], 48);
                    socket.receive(request);
                    // The server's time is the current time less 3000 ms, so the measured offset
                    // should come out near 3000 ms.
                    long now = TimeStamp.getNtpTime(System.currentTimeMillis() - 3000).ntpValue();
                    // The request's transmit timestamp, bytes 40 to 47, goes into the reply's
                    // originate field at 24. The lagging time fills both the receive (32) and
                    // transmit (40) fields, where the NTP packet layout puts them.
                    ByteBuffer reply = ByteBuffer.allocate(48).put(0, (byte) 0x24).put(1, (byte) 1)
                            .putLong(24, ByteBuffer.wrap(request.getData()).getLong(40)).putLong(32, now).putLong(40, now);
                    socket.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the test has ended
            }
        });
        // A daemon thread never keeps the JVM alive; closing the socket makes receive() throw and
        // ends the loop.
        server.setDaemon(true);
        server.start();
        return socket;
    }

    private static Unisens unzip(File archive) throws Exception {
        File unzipped = Files.createTempDirectory("unisens").toFile();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Each entry is copied under its own name into the temporary directory.
                Files.copy(zip, new File(unzipped, e.getName()).toPath());
            }
        }
        // unisens.xml is the Unisens dataset's header; the factory opens the directory through it.
        assertTrue(new File(unzipped, "unisens.xml").isFile());
        return UnisensFactoryBuilder.createFactory().createUnisens(unzipped.getPath());
    }

    /** Android's memory figures of each process (Robolectric's have none): 100 MB PSS, 50 MB private and 10 MB shared dirty. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Debug.MemoryInfo counts in kilobytes: 100 << 10 is 102,400 kB, i.e. 100 MB, read
            // back as Memory channel 0 = 100.
            info.dalvikPss = 100 << 10;
            info.dalvikPrivateDirty = 50 << 10;
            info.dalvikSharedDirty = 10 << 10;
            // One entry, whatever pids are asked for.
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void logNodesWriteAUnisensDatasetThatIsArchivedForUpload() throws Exception {
        UnisensLogger.deleteLog();
        // Level 40 of scale 100 is read back as 40 in BatteryLevel.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 << 20 bytes is 512 MB, read back as Memory channel 1 = 512.
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The second process bears the app's package name; the first is another app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("other.app", 1, null),
                new ActivityManager.RunningAppProcessInfo("com.lanteren.xs.android", 2, null)));
        // Mood starts at "1"; changing it to "3" later is logged as "Changed from 1 to 3".
        Variables.getInstance().put("Mood", new Variable("Mood", "1", "String", false));

        DatagramSocket ntp = ntpServer();
        // The server's address goes into the ntp.host property before LogOffsetToNtp is created.
        // The loop then waits up to 250 × 20 ms, 5 s, for NtpTime to initialize.
        System.setProperty("ntp.host", "127.0.0.1:" + ntp.getLocalPort());
        LogOffsetToNtp ntpOffset = FlowNodes.create(LogOffsetToNtp.class, 27);
        for (int i = 0; i < 250 && !NtpTime.isInitialized(); i++) {
            Thread.sleep(20);
        }
        LogMutableValues mutableValues = FlowNodes.create(LogMutableValues.class, 20);
        LogMusicTracks music = FlowNodes.create(LogMusicTracks.class, 21);
        LogLightAction light = FlowNodes.create(LogLightAction.class, 22);
        LogDeviceRunning running = FlowNodes.create(LogDeviceRunning.class, 24);
        LogLocationGps gps = FlowNodes.create(LogLocationGps.class, 29, "checkInterval", "0");
        activate(FlowNodes.create(LogBatteryLevel.class, 23), running,
                FlowNodes.create(LogCPUAndMemoryAction.class, 25), FlowNodes.create(LogTrafficAction.class, 26),
                mutableValues, music, light, ntpOffset, gps, FlowNodes.create(LogNotifications.class, 30, "filterPackagesString", "com.Chat"));
        // Closing the socket once the nodes are active ends the server thread.
        ntp.close();

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_LIGHT), new float[] {120f}).build());
        // A change from "1" to "3" for LogMutableValues to log.
        Variables.getInstance().get("Mood").setValue("3");
        app.sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("artist", "A").putExtra("album", "B").putExtra("track", "C").putExtra("playing", true));
        // A notification from the filter's package, capitals as the filter writes them; three GPS fixes
        Notification n = new Notification.Builder(app, "c").setContentText("hello").build();
        Robolectric.buildService(NotificationAccessService.class).create().get().onNotificationPosted(new StatusBarNotification(
                "com.Chat.beta", "com.Chat.beta", 1, null, 1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (double lat : new double[] {50.0, 50.0001, 50.1}) {   // the second fix 11 m on, within the 50 m travel distance
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(8.0);
            shadowOf(lm).simulateLocation(fix);
        }
        // Each GPS fix starts a service intent addressed by "destination". Those for node 29 go to
        // LogLocationGps, which is expected to log two of the three fixes, the first at latitude
        // 50.0.
        for (Intent toNode : shadowOf(app).getAllStartedServices()) {
            if (toNode.getIntExtra("destination", -1) == 29) {
                gps.onBroadcastReceived(toNode, true);
            }
        }
        ShadowLooper.idleMainLooper();
        running.onSourceStateChanged(null, false);   // stopped, its minute alarm is gone
        // No alarm may remain whose intent carries destination 24, LogDeviceRunning's ID.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .noneMatch(alarm -> shadowOf(alarm.operation).getSavedIntent().getIntExtra("destination", -1) == 24));
        // Archiving must leave exactly one archive, and the count of untransmitted logs must equal
        // the number of files in the logs folder.
        UnisensLogger.archive();
        assertTrue(UnisensLogger.doesNotUploadedArchiveExist());
        File logs = new File(lanterenXS.getInstance().getLogsPath());
        assertEquals(logs.list().length, UnisensLogger.getUntransmittedLogs());
        File[] archives = logs.listFiles((dir, name) -> name.startsWith("unisens_archive_"));
        assertEquals(1, archives.length);

        Unisens unisens = unzip(archives[0]);
        assertEquals(40, first(unisens, "BatteryLevel", 0).intValue());
        assertEquals(1, first(unisens, "DeviceRunning", 0).intValue());
        assertEquals(120, first(unisens, "AmbientLight", 0).intValue());
        int offset = first(unisens, "NtpOffset", 0).intValue();
        // 3000 ms, give or take 500 for the round trip.
        assertTrue(String.valueOf(offset), offset > 2500 && offset < 3500);
        float cpu = first(unisens, "CPU", 0).floatValue();
        assertTrue(cpu >= 0 && cpu <= 100);
        assertEquals(512, first(unisens, "Memory", 1).intValue());
        assertEquals(100, first(unisens, "Memory", 0).intValue());
        assertEquals(50.0, first(unisens, "GPS Location", 0).doubleValue(), 0);
        assertEquals(2, ((ValuesEntry) unisens.getEntry("GPS Location.csv")).read(0, 10).length);
        assertEquals(1, ((EventEntry) unisens.getEntry("NotificationLog.csv")).read(0, 10).size());
        // Only checks that TrafficRx holds a sample with at least three channels; Array.get throws
        // otherwise.
        first(unisens, "TrafficRx", 2);
        List<Event> changes = ((EventEntry) unisens.getEntry("MutableValues.csv")).read(0, 10);
        // The last event is the Mood change; earlier events are not checked.
        assertEquals("Changed from 1 to 3", changes.get(changes.size() - 1).getComment());
        List<Event> tracks = ((EventEntry) unisens.getEntry("MusicLog.csv")).read(0, 10);
        // The playing flag, artist, album and track are joined into one comment.
        assertEquals("state=true|artist=A|album=B|track=C", tracks.get(0).getComment());
    }

    @Test
    public void logBeaconLogsTheBeaconsEnteringAndLeavingTheScans() throws Exception {
        UnisensLogger.deleteLog();
        // Created before LogBeacon, so its bind reaches the service these calls drive.
        BeaconScans beacons = new BeaconScans();
        LogBeacon log = FlowNodes.create(LogBeacon.class, 28, "isAdvertising", "false");
        activate(log);
        // Starts scanning, then one scan with the beacon and one with none: the beacon enters and
        // then exits.
        beacons.alarm("COMMAND_START");
        beacons.scan(BeaconScans.iBeacon("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", 1, 2));
        beacons.scan();
        UnisensLogger.archive();
        File[] archives = new File(lanterenXS.getInstance().getLogsPath()).listFiles((dir, name) -> name.startsWith("unisens_archive_"));
        // Read from the first archive in the logs folder; the deleteLog at the start makes it this
        // test's.
        List<Event> events = ((EventEntry) unzip(archives[0]).getEntry("Beacon.csv")).read(0, 10);
        assertEquals(Arrays.asList("Beacon enters", "Beacon exits"), Arrays.asList(events.get(0).getType(), events.get(1).getType()));
        // The exit event names the beacon by UUID, major and minor.
        assertEquals("uuid=2f234454-cf6d-4a0f-adf2-f4911ba9ffa6 major=1 minor=2", events.get(1).getComment());
    }
}
