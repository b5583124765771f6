/*
 * Turns audio classifier broadcasts into a boolean condition state. The init method registers a
 * receiver that decodes each JSON payload and drops results older than the window size. Each kept
 * result feeds a WindowCalculator with its first cosine similarity if that meets the threshold, or
 * with null otherwise. After each broadcast, and on activation, the state is set from the
 * calculator's ratio check against targetSpeakerRatio. Deactivation forces false and clears the
 * window, and destroy unregisters the receiver, so init must run before destroy.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.lanteren.thirdparty.apps.audioclassifier.AudioSensResultData
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.Condition
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens.WindowCalculator

import kotlinx.serialization.json.Json

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import timber.log.Timber

@FlowNodeAnnotation(
    name = "Target Speaker Condition",
    category = "Context",
    description = "This condition reacts to target speaker data based on specified thresholds and window parameters.",
    visibility = Level.DEVELOPER,
    weight = "60",
)
class TargetSpeakerCondition : Condition() {

    @FlowNodePropertyAnnotation(
        name = "Window Size (s)",
        description = "Time window size in seconds for analysis.",
        validation = "required:true, digits:true",
        defaultValue = "30",
        visibility = Level.DEVELOPER
    )
    var windowSizeInSeconds: Int? = 30

    @FlowNodePropertyAnnotation(
        name = "Target Speaker Threshold",
        description = "Minimum confidence score for target speaker detection.",
        validation = "required:true, decimal:true",
        defaultValue = "0.6",
        visibility = Level.DEVELOPER
    )
    var targetSpeakerThreshold: Double? = 0.6

    @FlowNodePropertyAnnotation(
        name = "Target Speaker Ratio",
        description = "Minimum percentage of time the target speaker must be detected.",
        validation = "required:true, digits:true",
        defaultValue = "20",
        visibility = Level.DEVELOPER
    )
    var targetSpeakerRatio: Int? = 20

    /**
     * Built on first use, which is the log call in init, so windowSizeInSeconds must be non-null
     * by then. Later changes to it do not resize this window, though the age check below reads the
     * current value.
     */
    private val windowCalculator: WindowCalculator by lazy {
        WindowCalculator(windowSizeInSeconds!!.toDuration(DurationUnit.SECONDS))
    }

    private val broadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.hasExtra("data")) {

                    val data: AudioSensResultData =
                        Json.Default.decodeFromString(
                            AudioSensResultData.serializer(),
                            intent.getStringExtra("data")!!
                        )

                    // Age is measured from the system timestamp, while the window entry is keyed
                    // by the sample timestamp.
                    val dataAge = CalendarUtil.getCurrentTimeInMillis() - data.timeStampSystemMs
                    // With a 30 s window, data 30000 ms old is kept and data 31000 ms old is
                    // dropped.
                    if (dataAge.toDuration(DurationUnit.MILLISECONDS) <= windowSizeInSeconds!!.toDuration(DurationUnit.SECONDS)) {
                        // With threshold 0.6, a first similarity of 0.75 is passed on and 0.5
                        // becomes null; an empty list also gives null.
                        val satisfied =
                            data.cosineSimilarities.firstOrNull()
                                ?.takeIf {
                                    it.toDouble() >= targetSpeakerThreshold!!
                                }
                        windowCalculator.addNewEntry(data.timeStampSamplesMs, satisfied)
                    }
                }

                // This runs even when the broadcast added nothing, so the window is re-evaluated,
                // but the state only changes while the source state is true.
                if (sourceStateIsTrue()) {
                    setState(windowCalculator.isSatisfied(targetSpeakerRatio!!))
                }
            }
        }

    override fun activateCondition() {
        setState(windowCalculator.isSatisfied(targetSpeakerRatio!!))
    }

    override fun deactivateCondition() {
        setState(false)
        // Clearing after setting false means a later activation starts from an empty window.
        windowCalculator.clear()
    }

    override fun destroy() {
        super.destroy()
        context.unregisterReceiver(broadcastReceiver)
    }

    override fun init() {
        Timber.d(windowCalculator.toString())

        // RECEIVER_EXPORTED lets broadcasts with this action from other apps reach the receiver.
        ContextCompat.registerReceiver(
            context,
            broadcastReceiver,
            IntentFilter("com.lanteren.xs.android.core.AUDIO_SENS_DATA_RECEIVED"),
            ContextCompat.RECEIVER_EXPORTED
        )
    }
}
