/*
 * Checks the recording service through its binder alone. The service is created, its binder is
 * cast to RecordAudioContract.Binder, and an AtomicInteger counts calls to the finished listener.
 * A recording is started with a length of 45 seconds and the main looper's clock is advanced by
 * hand. The listener must not have run at 44 seconds and must have run exactly once at 45. The
 * recordings folder must then exist and be named EAR.
 */
package com.lanteren.xs.android.core.recordaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordAudioServiceTest {

    /** RecordAudioAction's job: a recording of the given length into the EAR folder, then the listener. */
    @Test
    public void recordsForTheDurationThenTellsTheListener() {
        ServiceController<RecordAudioService> controller = Robolectric.buildService(RecordAudioService.class).create();
        RecordAudioContract.Binder binder = (RecordAudioContract.Binder) controller.get().onBind(null);
        AtomicInteger finished = new AtomicInteger();
        // The listener is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        binder.setFinishedListener(() -> {
            finished.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });

        RecordAudioContractKt.startRecording(binder, 7, "12_34_stamp", false, 45);
        // Idling for 44 seconds runs only tasks due by then; the single second that follows
        // crosses the 45-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertEquals(0, finished.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finished.get());

        File dir = binder.getRecordingsDir();
        assertTrue(dir.isDirectory());
        assertEquals("EAR", dir.getName());
    }
}
