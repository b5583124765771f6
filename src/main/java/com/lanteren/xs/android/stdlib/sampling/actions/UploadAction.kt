/*
 * Queues a single upload worker whenever its source turns true and triggers the flow when that
 * worker succeeds. init obtains the WorkManager and the property repository. Each true state looks
 * up the retry behaviour, replaces any queued "Upload" work with a new request and moves the
 * observer to the new request's status. destroy stops observing and cancels the queued work.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.Manifest
import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.communication.UploadWorker
import com.lanteren.xs.android.core.database.model.repository.FlowNodePropertyRepository
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode
import timber.log.Timber
import java.sql.SQLException
import java.util.concurrent.TimeUnit

/**
 * This action will upload the data to the server. The upload is done by a WorkManager worker.
 */
@FlowNodeAnnotation(
    visibility = Level.BETA,
    category = "Forms",
    weight = "2030",
    androidPermissions = [Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET],
    name = "Upload Results",
    description = "This action uploads the collected results to the server.",
    ios = true,
    web = true,
)
class UploadAction : Action(), Observer<WorkInfo?> {

    @FlowNodePropertyAnnotation(
        defaultValue = "Wlan",
        description = "Retry upload automatically if no internet connection was available. WARNING: All upload blocks will automatically using the highest choosen option. Please don't mix Wlan and Any (None will be ignored in the future).  Options [None, Wlan, Any]",
        name = "Automatic upload retry",
        validation = "required:true, oneOf: [\"None\", \"Wlan\", \"Any\"]",
        visibility = Level.BETA
    )
    var autoUpload: String? = "Wlan"

    /**
     * Set by init along with the repository; while they are null, the safe calls make
     * onSourceStateChanged do nothing.
     */
    private var workManager: WorkManager? = null
    private var flowNodePropertyRepository: FlowNodePropertyRepository? = null
    /**
     * Status of the most recent request; only one request is observed at a time.
     */
    private var workInfoLiveData: LiveData<WorkInfo>? = null

    /**
     * "Any" requires any connected network, and every other value, including "Wlan" and "None",
     * requires an unmetered one. Failed runs retry with linear backoff starting at one hour, and
     * the behaviour string also becomes the work tag.
     */
    private fun getOneTimeWorkRequest(retryBehaviour: String): OneTimeWorkRequest {
        return OneTimeWorkRequest.Builder(UploadWorker::class.java)
            .addTag(retryBehaviour)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(
                        if (retryBehaviour == "Any") NetworkType.CONNECTED
                        else NetworkType.UNMETERED
                    )
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS)
            .setInputData(
                Data.Builder()
                    .putBoolean("enable_retry", true)
                    .putBoolean("enable_events", false).build()
            )
            .build()
    }

    override fun destroy() {
        super.destroy()

        workInfoLiveData?.let { it.removeObserverOnMainThread(this) }
        // "Upload" is a constant name, so this cancels whatever upload is queued under it,
        // whichever instance enqueued it.
        workManager?.cancelUniqueWork("Upload")
        workInfoLiveData = null
    }

    @Throws(SQLException::class)
    override fun init() {
        workManager = WorkManager.getInstance(context.applicationContext)
        flowNodePropertyRepository = FlowNodePropertyRepository()
    }

    @SuppressLint("RestrictedApi")
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            // A null repository or a null result falls back to "Any".
            val retryBehaviour = flowNodePropertyRepository?.getRetryBehaviour() ?: "Any"
            try {
                workManager?.let {
                    // The old observer is removed first, so a replaced request can no longer reach
                    // onChanged.
                    workInfoLiveData?.run { removeObserverOnMainThread(this@UploadAction) }
                    val workRequest = getOneTimeWorkRequest(retryBehaviour)
                    // REPLACE cancels any unfinished upload under the same name, so rapid true
                    // states leave only the newest request.
                    it.enqueueUniqueWork("Upload", ExistingWorkPolicy.REPLACE, workRequest)
                    workInfoLiveData = it.getWorkInfoByIdLiveData(workRequest.id)
                    workInfoLiveData!!.observeForeverOnMainThread(this)
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onChanged(value: WorkInfo?) {
        // Only SUCCEEDED triggers; failed, cancelled or retrying states are only logged.
        Timber.e("$id received new status $value")
        if (value?.state == WorkInfo.State.SUCCEEDED) {
            super.trigger()
        }
    }
}
