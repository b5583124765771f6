/*
 * Runs UploadWorker as unique work named Upload while holding a partial wake lock, and stops
 * itself once that work finishes. Callers use start and stop. A start command that arrives while
 * Upload work is running only posts an UploadProgressEvent with the worker's current and total
 * progress on the default EventBus. Completion is watched through the LiveData of the enqueued
 * request, and onChanged releases the lock and stops the service; onDestroy cancels the work,
 * aborts the HTTP access if work was running, and releases the lock if it is still held.
 */
package com.lanteren.xs.android.core.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.communication.UploadWorker;
import com.lanteren.xs.android.core.utils.WorkManagerUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Service that runs the upload work of {@link UploadWorker} while holding a wake lock
 * and stops itself once the work is finished.
 */
public class UploadService extends Service implements Observer<WorkInfo> {
    private final String WAKELOCK_KEY = "lanterenXS:XS_UPLOAD";

    private static final String COMMAND = "command";
    private static final String COMMAND_START = "start";

    private EventBus mEventBus;
    private PowerManager.WakeLock mWakeLock;
    private WorkManager workManager;
    private LiveData<WorkInfo> mWorkInfoLiveData;

    /**
     * Progress numbers as read from the worker's progress data; Integer.MIN_VALUE means the key
     * was absent.
     */
    public static class UploadProgressEvent {
        private int mCurrent;
        private int mTotal;

        public UploadProgressEvent(int current, int total) {
            mCurrent = current;
            mTotal = total;
        }

        public int getCurrent() {
            return mCurrent;
        }

        public int getTotal() {
            return mTotal;
        }
    }


    public static class UploadFinishEvent {
        private HashMap<String, String> mValue;

        public UploadFinishEvent(HashMap<String, String> value) {
            mValue = value;
        }

        public HashMap<String, String> getResult() {
            return mValue;
        }
    }

    /**
     * Empty marker event: its type alone carries the meaning.
     */
    public static class UploadFailedEvent {

    }

    /**
     * Sends the start command; onStartCommand ignores any intent without it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(COMMAND, COMMAND_START);
        context.startService(intent);
    }

    /**
     * stopService leads to onDestroy, which cancels any Upload work.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, UploadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mEventBus = EventBus.getDefault();
        workManager = WorkManager.getInstance(getApplication());
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off; here it is
            // only created, and it is acquired later when work is enqueued.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        }
    }

    @Override
    public void onDestroy() {
        WorkManagerUtil workManagerUtil = WorkManagerUtil.INSTANCE;
        List<WorkInfo> infos = workManagerUtil.getRunningWorkInfoList(workManager, "Upload");
        // The observer is detached only while work is still running, so onChanged no longer fires
        // for this service, and the in-flight HTTP access is aborted.
        if (infos.size() > 0) {
            if (mWorkInfoLiveData != null) {
                mWorkInfoLiveData.removeObserver(this);
            }
            lanterenXS.getInstance().getHttpAccess().abort();
        }
        // Cancelling happens in every case and has no effect when no Upload work exists.
        workManager.cancelUniqueWork("Upload");
        // With the observer detached, onChanged no longer releases the lock, so it is released here.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && COMMAND_START.equals(intent.getStringExtra(COMMAND))) {
            WorkManagerUtil workManagerUtil = WorkManagerUtil.INSTANCE;
            List<WorkInfo> workInfos = workManagerUtil.getRunningWorkInfoList(workManager, "Upload");
            // Only one upload runs at a time: the lock is taken and work enqueued only when no
            // work named Upload is running.
            if (workInfos.isEmpty()) {
                mWakeLock.acquire();

                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UploadWorker.class).build();
                // REPLACE cancels any pending work under the same name, such as a request that is
                // enqueued but not yet running.
                workManager.enqueueUniqueWork("Upload", ExistingWorkPolicy.REPLACE, request);
                mWorkInfoLiveData = workManager.getWorkInfoByIdLiveData(request.getId());
                // observeForever has no lifecycle owner, so the observer must be removed
                // explicitly, which onChanged and onDestroy both do.
                mWorkInfoLiveData.observeForever(this);

            } else {
                // The progress is read from the info of the running work.
                Data progress = workInfos.get(0).getProgress();
                int current = progress.getInt("current_progress_current", Integer.MIN_VALUE);
                int total = progress.getInt("current_progress_total", Integer.MIN_VALUE);
                mEventBus.post(new UploadProgressEvent(current, total));
            }
        }
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service with a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onChanged(@Nullable WorkInfo workInfo) {
        if (workInfo != null) {
            // Finished covers succeeded, failed and cancelled states, so the lock is released
            // however the work ends.
            if (workInfo.getState().isFinished()) {
                mWorkInfoLiveData.removeObserver(this);
                // This releases the lock taken in onStartCommand; onDestroy's isHeld check then
                // skips its own release.
                mWakeLock.release();
                stopSelf();
            }
        }
    }
}
