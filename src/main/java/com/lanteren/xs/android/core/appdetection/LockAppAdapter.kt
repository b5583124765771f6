/*
 * Brings the study app's launch activity back to the front whenever it is told of a top activity
 * that AllowedAppsUtil rejects. The check uses the component's flattened name.
 */
package com.lanteren.xs.android.core.appdetection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.lanteren.xs.android.core.utils.AllowedAppsUtil
import timber.log.Timber

/**
 * Keeps the apps the study does not allow (AllowedAppsUtil) out of the foreground: each new top
 * activity that is not allowed brings the study app back to the front, while the lock is enabled.
 */
class LockAppAdapter(private val context: Context) {

    /**
     * Starts enabled, so locking applies until setLockEnabled(false) is called.
     */
    private var lockEnabled = true

    fun setLockEnabled(enabled: Boolean) {
        lockEnabled = enabled
    }

    fun onNewApp(topActivity: ComponentName) {
        if (!lockEnabled || AllowedAppsUtil.isAllowed(topActivity.flattenToString(), context)) {
            return
        }
        Timber.d("Locked app %s", topActivity.flattenToShortString())
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // NEW_TASK is needed to start from a non-activity context; REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking a new one.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(it)
        }
    }
}
