/*
 * Sends an alarm to a remote server in two HTTP calls made through Retrofit: it logs in with the
 * credentials from the work input and then posts an alarm request with the returned token. A 4xx
 * response ends the work as failed, with a user-facing message and the stack trace in the output
 * data. Any other HTTP error, and any IOException, asks WorkManager to retry until the run-attempt
 * count reaches the configured limit.
 */
package com.lanteren.xs.android.core.tasks

import android.content.Context

import java.io.IOException

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.tasks.retrofit.AlarmRequest
import com.lanteren.xs.android.core.tasks.retrofit.ComposioApi

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

class ComposioWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        // Each missing required key makes !! throw, which the catch blocks below do not handle.
        val baseUrl = inputData.getString(URL_KEY)!!
        val username = inputData.getString(USERNAME_KEY)!!
        val password = inputData.getString(PASSWORD_KEY)!!
        val phoneNumber = inputData.getString(PHONE_NUMBER_KEY)!!
        val apiKey = inputData.getString(API_KEY_KEY)!!
        // With the default of 0, the first network or server error already yields failure, because
        // runAttemptCount 0 is not below 0.
        val maxRetries = inputData.getInt(NUMBER_OF_RETRIES_KEY, 0)

        // A new Retrofit client is built on every run, from the base URL in the input.
        val retrofit =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val composioApi = retrofit.create(ComposioApi::class.java)


        // HttpException is handled by status code; network errors such as IOException are
        // retried until the attempt limit.
        val loginResponse = try {
            Timber.d("Try to login to composio server")

            composioApi.login(
                apiKey = apiKey,
                userName = username,
                password = password,
                phoneNumber = phoneNumber
            )
        } catch(e: HttpException) {
            return handleError(e, maxRetries)
        } catch(e: IOException) {
            Timber.e(e)
            return getStatusByRetry(maxRetries)
        }

        try {
            Timber.d("Login successful!")

            composioApi.sendAlarm(
                token = loginResponse.token!!,
                AlarmRequest(phoneNo = phoneNumber)
            )
        } catch(e: HttpException) {
            return handleError(e, maxRetries)
        } catch(e: IOException) {
            Timber.e(e)
            return getStatusByRetry(maxRetries)
        }

        Timber.d("Alarm was sent successful!")

        return Result.success()
    }

    private fun handleError(e: HttpException, maxRetries: Int): Result {
        val error = e.message()
        Timber.e(error)
        Timber.e(e)

        // A 401 gives failure with the user message, while a 503 goes to the retry rule.
        return if(e.code() in 400 .. 499) {
            val userError = applicationContext.getString(R.string.composio_action_error)
            Timber.e(userError)

            Result.failure(
                Data.Builder()
                    .putString(ERROR_MESSAGE_KEY, userError)
                    .putString(FULL_ERROR_MESSAGE_KEY, e.stackTraceToString())
                    .build()
            )
        } else {
            getStatusByRetry(maxRetries)
        }
    }

    /**
     * With maxRetries 3, attempts 0, 1 and 2 return retry and attempt 3 returns failure, so there
     * are at most four runs.
     */
    private fun getStatusByRetry(maxRetries: Int) = if(runAttemptCount < maxRetries) {
        Result.retry()
    } else {
        Result.failure()
    }

    /**
     * Keys shared with whoever enqueues the work and reads its output data; the last two are only
     * set on 4xx failures.
     */
    companion object {
        const val URL_KEY = "URL"
        const val USERNAME_KEY = "Username"
        const val PASSWORD_KEY = "PASSWORD"
        const val PHONE_NUMBER_KEY = "PHONE_NUMBER"
        const val API_KEY_KEY = "API_KEY"
        const val NUMBER_OF_RETRIES_KEY = "NUMBER_OF_RETRIES"
        const val ERROR_MESSAGE_KEY = "USER_ERROR_KEY"
        const val FULL_ERROR_MESSAGE_KEY = "FULL_ERROR_MESSAGE_KEY"
    }

}
