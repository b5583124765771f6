package com.lanteren.xs.android.core.fragments

import android.os.Build
import com.google.gson.Gson
import dev.doubledot.doki.api.models.DokiManufacturer
import dev.doubledot.doki.api.tasks.DokiApi
import dev.doubledot.doki.api.tasks.DokiApiCallback
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Emits a DokiStartEvent when the lookup starts, then one DokiSucessEvent and completes. An API
 * error cancels the flow with that error as the cause.
 */
fun DokiApi.getManufacturerFlow(): Flow<DokiEvent> = callbackFlow {
    setCallback(object : DokiApiCallback {
        override fun onSuccess(response: DokiManufacturer?) {
            trySend(DokiSucessEvent(Gson().toJson(response)))
            channel.close()
        }

        override fun onError(error: Throwable) {
            cancel(CancellationException("Api Error", error))
        }

        override fun onStart() {
            trySend(DokiStartEvent())
        }

    })
    // The lookup key is the device manufacturer in lowercase with spaces turned into hyphens, e.g.
    // "Some Brand" becomes "some-brand".
    getManufacturer(Build.MANUFACTURER.lowercase(Locale.getDefault()).replace(" ", "-"))
    awaitClose {
        cancel()
    }
}
