/*
 * Runs a WorkManager job each time the source node turns on and passes that job's WorkInfo updates
 * to the subclass through onChanged. init must run first, because the WorkManager it fetches is
 * used through null-safe calls, so until then scheduling and cancelling do nothing. Each
 * activation detaches the observer of the previous request, enqueues a new request under the
 * subclass's unique name, and observes the new request's LiveData. destroy detaches the observer
 * and cancels the unique work.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.os.Handler
import android.os.Looper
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
import androidx.work.ListenableWorker
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit

/**
 * LiveData only accepts observers on the main thread, so registration is posted there and happens
 * later, not before this function returns.
 */
fun <T> LiveData<T>.observeForeverOnMainThread(observer: Observer<in T>) {
    Handler(Looper.getMainLooper()).post(Runnable { observeForever(observer) })
}

/**
 * Removal is posted to the main thread as well, so an update already queued can still reach the
 * observer.
 */
fun <T> LiveData<T>.removeObserverOnMainThread(observer: Observer<in T>) {
    Handler(Looper.getMainLooper()).post(Runnable { removeObserver(observer) })
}

abstract class AbstractRestResponseAction<T: ListenableWorker> : Action(), Observer<WorkInfo?> {

    private var workManager: WorkManager? = null
    private var workInfoLiveData: LiveData<WorkInfo>? = null
    var isExpedited = false

    // The worker class is the type argument given by the concrete subclass
    private val workerClass: Class<T> by lazy {
        // The cast works only when the runtime class's direct superclass is written with the
        // worker type as its first type argument.
        val superclass = javaClass.genericSuperclass
         return@lazy (superclass as ParameterizedType).actualTypeArguments[0] as Class<T>
    }

    abstract fun getInputData(): Data

    abstract fun getUniqueWorkerName(): String

    private fun scheduleWorker() {
        // The job waits for a connected network, and retries wait linearly longer, starting at one
        // minute.
        val workRequest = OneTimeWorkRequest.Builder(workerClass)
            .setInputData(getInputData())
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            .build()
        // REPLACE cancels any earlier job with the same name, so only the newest request is alive.
        workManager?.enqueueUniqueWork(getUniqueWorkerName(), ExistingWorkPolicy.REPLACE, workRequest)
        workManager?.getWorkInfoByIdLiveData(workRequest.id)?.let {
            workInfoLiveData = it
            it.observeForeverOnMainThread(this)
        }
    }

    override fun destroy() {
        super.destroy()
        workInfoLiveData?.let {
            it.removeObserverOnMainThread(this)
        }
        workManager?.cancelUniqueWork(getUniqueWorkerName())
        workInfoLiveData = null
    }

    override fun init() {
        workManager = WorkManager.getInstance(context.applicationContext)
    }

    /**
     * Only a true state schedules work, and the old observer is dropped first so onChanged follows
     * the newest request.
     */
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            workInfoLiveData?.let {
                it.removeObserverOnMainThread(this)
            }
            scheduleWorker()
        }
    }

    /**
     * Subclasses receive updates for the request scheduled last, and the value can be null.
     */
    abstract override fun onChanged(value: WorkInfo?)

}
