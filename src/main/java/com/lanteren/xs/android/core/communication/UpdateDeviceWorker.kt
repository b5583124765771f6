/*
 * Reports this device's state to the server as a background WorkManager job. doWork reads the
 * device ID, app version and the coupling and sampling flags from the application singleton, and
 * derives a running, paused or finished status from the flags. It then fetches the Firebase
 * messaging token and sends one device-update request through the REST client's callback API,
 * which suspendCoroutine turns into a suspending call. Each outcome becomes a WorkManager result,
 * and retryOrFail decides between retry and failure by the attempt count.
 */
package com.lanteren.xs.android.core.communication

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.rest.RestClient
import com.lanteren.xs.android.core.utils.rest.RestRequest
import com.lanteren.xs.android.core.utils.rest.RestResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException
import java.io.UnsupportedEncodingException

class UpdateDeviceWorker(context: Context, workerParameters: WorkerParameters): CoroutineWorker(context, workerParameters) {
    /**
     * Counts attempts from WorkManager's count of this work's earlier runs, so the limit holds
     * across the new worker instance of each run.
     */
    private var retryCount = runAttemptCount
    private  val MAX_RETRY_COUNT = 5

    // Asks for a retry until MAX_RETRY_COUNT attempts were made, then gives up
    fun retryOrFail(): Result {
        val ret: Result
        // With runAttemptCount 0 through 4 this retries; on the sixth run the count is 5 and the
        // work fails.
        if(retryCount < MAX_RETRY_COUNT) {
            ret = Result.retry()
        } else {
            Timber.e("Tried $MAX_RETRY_COUNT times but can't upload!")
            ret =  Result.failure()

        }
        retryCount++
        return ret
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            val app = lanterenXS.getInstance()

            // Without proband info there is nothing to report, so this is a failure that
            // WorkManager does not retry.
            if (app.probandInfo == null) {
                return@withContext Result.failure()
            }

            val deviceID = app.deviceID
            val appVersion = app.appVersion

            if(isStopped) {
                return@withContext Result.success()
            }

            // Not coupled maps to finished whatever the sampling flag is; only a coupled device
            // reports running or paused.
            val deviceStatus = if (app.isCoupled && app.isSamplingRunning) {
                RestRequest.DeviceStatus.running
            } else if(app.isCoupled && !app.isSamplingRunning) {
                RestRequest.DeviceStatus.paused
            } else {
                RestRequest.DeviceStatus.finished
            }

            Timber.d( "Sending device info to server")
            try {
                // Inside the try, so a failed token lookup is retried as a failed request is.
                val token = FirebaseMessaging.getInstance().token.await()
                // The coroutine stays suspended until a callback calls resume, and each callback
                // path resumes exactly once.
                return@withContext suspendCoroutine<Result> { cont ->
                    val request =
                        RestRequest.getRequestForDeviceUpdate(deviceID, token, appVersion, deviceStatus)
                    lanterenXS.getInstance().restClient.sendAsync(request, object : RestClient.AsyncRequestCallback {
                        override fun onSuccess(
                            request: RestRequest,
                            response: RestResponse
                        ) {
                            // The response is consumed before resuming, because the job's result
                            // does not depend on its body.
                            response.consume()
                            cont.resume(Result.success())
                        }

                        override fun onError(e: Exception) {
                            val ret: Result
                            when(e) {
                                is UnsupportedEncodingException -> {
                                    Timber.e(e)
                                    ret = Result.failure()
                                }
                                is IOException -> {
                                    Timber.e("Could not update device status on lanterenXS server!")
                                    ret = retryOrFail()
                                }
                                else -> {
                                    Timber.e(e, "Could not update device status on lanterenXS server! ${e.message}")
                                    ret = retryOrFail()
                                }
                            }

                            cont.resume(ret)
                        }
                    })
                }

            } catch (e: Exception) {
                Timber.e(e, "Could not update device status on lanterenXS server! ${e.message}")
                return@withContext retryOrFail()
            }
        }
    }

}
