/*
 * Connects a flow node to an external audio-classification app through AudioSensProvider and
 * stores its results in four Unisens logs. init opens the logs and records the service status;
 * activation turns processing on and, only when the status is true, starts a chain of wakeup
 * alarms. Each GET_DATA broadcast drains the provider's result flow, rebroadcasts every result as
 * JSON inside the app, appends it to the logs and schedules the next alarm. Deactivation switches
 * processing off and cancels the pending alarm. A JSON list of failing third-party descriptions in
 * shared preferences follows the status, and each change to it is announced by a
 * PERMISSIONS_CHANGED broadcast.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.lanteren.thirdparty.AudioSensInitialData
import com.lanteren.thirdparty.AudioSensStartData
import com.lanteren.thirdparty.SpeakerTrainingConfig
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.thirdparty.apps.audioclassifier.AudioSensResultData
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.sensors.logging.UnisensDataType
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry
import com.lanteren.xs.android.stdlib.sampling.helper.IThirdPartyAppFlowNode
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens.AudioSensProvider
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.TypeQualifier

@FlowNodeAnnotation(
    description = "Configures the usage of the 'Audio Sens' third party app and saves the results to Unisens.",
    category = "Logging",
    visibility = Level.DEVELOPER,
    name = "Log Audio Sens",
    weight = "1150"
)
class LogAudioSens : LogCondition(), IThirdPartyAppFlowNode<AudioSensInitialData, AudioSensStartData>, KoinComponent,
    BroadcastReceivedListener {
    /**
     * These four logs stay null until init runs; saveData dereferences them with !!, so a GET_DATA
     * broadcast arriving before init would throw.
     */
    private var encodingLog: UnisensValuesEntry? = null
    private var scoresLog: UnisensValuesEntry? = null
    private var cosineSimilarityLog: UnisensValuesEntry? = null
    private var vadScoreLog: UnisensValuesEntry? = null
    /**
     * Holds the most recently scheduled polling alarm; it is replaced on every reschedule, and
     * deactivateCondition cancels only this one.
     */
    private var getDataPendingIntent: PendingIntent? = null

    @FlowNodePropertyAnnotation(
        description = "Classifier Rate in s. (Defines model input size as well)",
        name = "Classifier Rate",
        defaultValue = "1",
        validation = "required:true, digits:true, min:1, max:5",
        visibility = Level.DEVELOPER
    )
    /**
     * Multiplied by 16000 in description to give both the classifier rate and the model input size
     * in samples, e.g. 2 becomes 32000 for each; it is nullable but dereferenced with !!, so it
     * must be set when description is read.
     */
    var classifierRate: Int? = 1

    @FlowNodePropertyAnnotation(
        description = "Speaker training duration in seconds. For optimal results, " +
                "select a duration that is a multiple of the classifier rate.",
        name = "Speaker Training Recording Duration",
        defaultValue = "20",
        validation = "required:true, digits:true, min:10, max:30",
        visibility = Level.DEVELOPER
    )
    /**
     * Forwarded unchanged as recordingDurationInSeconds of the SpeakerTrainingConfig built in
     * description.
     */
    var speakerTrainingRecordingDuration: Int? = 20

    @FlowNodePropertyAnnotation(
        description = "Minimum VAD Score",
        name = "Minimum VAD Score",
        defaultValue = "0.6",
        validation = "required:true, decimal:true, min:0.0, max:1.0",
        visibility = Level.DEVELOPER
    )
    /**
     * Forwarded as minVADScore of the SpeakerTrainingConfig.
     */
    var speakerTrainingMinVADScore: Double? = .6

    @FlowNodePropertyAnnotation(
        description = "Minimum Embedding Window Score",
        name = "Minimum Embedding Window Score",
        defaultValue = "0.6",
        validation = "required:true, decimal:true, min:0.0, max:1.0",
        visibility = Level.DEVELOPER
    )
    /**
     * Forwarded as minEmbeddingRatio of the SpeakerTrainingConfig.
     */
    var speakerTrainingMinEmbeddingScore: Double? = .6

    @FlowNodePropertyAnnotation(
        description = "Use Model Defaults in the 'Audio Sens' app.",
        name = "Use Model Defaults",
        defaultValue = "true",
        validation = "required:true, boolean:true",
        visibility = Level.DEVELOPER
    )
    var useModelDefaults: Boolean? = true

    /**
     * Resolved from Koin when the node is constructed, so the provider must already be registered
     * at that point.
     */
    private val audioSensProvider: AudioSensProvider = get()
    val alarmManager: AlarmManager by lazy {
        // Lazy, so the context is not touched before first use; the !! throws if no AlarmManager
        // service is returned.
        ContextCompat.getSystemService(context, AlarmManager::class.java)!!
    }
    private val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * The error list is refreshed before the logs are opened; all four logs use a rate of 100.0,
     * scores and classes have five columns, cosine similarity and VAD score one column each.
     */
    override fun init() {
        updateThirdPartyErrorList(audioSensProvider.getServiceStatus())
        scoresLog = UnisensLogger.getValueLog(
            "audio_sens_classifier_scores", Array(5) { "score_$it" },
            UnisensDataType.FLOAT, 100.0
        )
        encodingLog = UnisensLogger.getValueLog(
            "audio_sens_classifier_class", Array(5) { "class_$it" },
            UnisensDataType.INT32, 100.0
        )
        cosineSimilarityLog = UnisensLogger.getValueLog(
            "audio_sens_cosine_similarity", Array(1) { "speaker_$it" },
            UnisensDataType.FLOAT, 100.0
        )
        vadScoreLog = UnisensLogger.getValueLog(
            "audio_sens_vad_score", Array(1) { "vad_score" },
            UnisensDataType.DOUBLE, 100.0
        )
    }

    override val thirdPartyStartData: AudioSensStartData = AudioSensStartData


    override fun activateCondition() {
        super.activateCondition()
        audioSensProvider.updateProcessing(true)
        val status = audioSensProvider.getServiceStatus()
        updateThirdPartyErrorList(status)
        // The status is nullable and only exactly true starts polling; null or false leaves no
        // alarm scheduled and, through updateThirdPartyErrorList, puts this app on the error list.
        if (status == true) {
            getDataPendingIntent = getDataPendingIntent()
            // First poll after 10 s; each GET_DATA broadcast then schedules the next one, so
            // polling keeps running as a chain of single alarms.
            AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, getDataPendingIntent!!, 10L)
        }
    }

    override fun deactivateCondition() {
        super.deactivateCondition()
        audioSensProvider.updateProcessing(false)
        // If activation never scheduled an alarm, the reference is null and nothing is cancelled.
        getDataPendingIntent?.let { alarmManager.cancel(it) }
    }

    /**
     * Rebuilt on every access from the current property values and session id, and used both as
     * the data handed to the app and as the element added to or removed from the stored error
     * list.
     */
    override val description: ThirdPartyDescription<out AudioSensInitialData> get() {
        // sizes are given in samples at 16 kHz per classifier window
        return ThirdPartyDescription(
            thirdPartyName = context.getString(R.string.third_party_audio_sens_name),
            thirdPartyDescription = context.getString(R.string.third_party_audio_classifier_description),
            thirdPartyPackageName = "com.lanteren.audiosens",
            thirdPartyActivityName = "MainActivity",
            needsPermission = true,
            thirdPartyInitialData = AudioSensInitialData(
                sessionId = getSessionId(),
                classifierRateInSamples = classifierRate!! * 16000,
                modelInputSizeInSamples = classifierRate!! * 16000,
                useModelDefaults = useModelDefaults!!,
                speakerTrainingConfig = SpeakerTrainingConfig(
                    recordingDurationInSeconds = speakerTrainingRecordingDuration!!,
                    minVADScore = speakerTrainingMinVADScore!!,
                    minEmbeddingRatio = speakerTrainingMinEmbeddingScore!!
                )
            )
        )
    }

    private fun getDataPendingIntent(): PendingIntent {
        // The application object is resolved as lanterenXS; the result holds both the intent and
        // the pending intent routed back to this node by its id.
        val context = get<Context>(TypeQualifier(lanterenXS::class)) as lanterenXS
        val i = context.getIntentToFlowNode(this.context, this.id!!)
        // This command extra is what onBroadcastReceived matches to trigger a poll.
        i.putExtra("COMMAND", "GET_DATA")
        return context.getPendingIntent(this.context, i)
    }

    /**
     * Null intents, missing commands and commands other than GET_DATA are ignored.
     */
    override fun onBroadcastReceived(intent: Intent?, sourceStateIsTrue: Boolean) {
        intent?.getStringExtra("COMMAND")?.let { command ->
            when (command) {
                "GET_DATA" -> {
                    // Data is saved before the next alarm is set, and saveData holds this thread
                    // until the flow ends, so the next poll is counted from the end of collection,
                    // not from the previous alarm.
                    saveData(getSessionId())
                    getDataPendingIntent = getDataPendingIntent()
                    AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, getDataPendingIntent!!, 10L)
                }
            }
        }
    }

    /**
     * Combines study and proband ids, e.g. study "S1" and proband "P7" give "S1_P7"; the same id
     * is sent to the app in description and used to request data in saveData.
     */
    private fun getSessionId(): String {
        val studyInfo = (get<Context>() as lanterenXS).probandInfo
        return "${studyInfo.studyId}_${studyInfo.probandId}"
    }

    /**
     * runBlocking holds the calling thread until the provider's flow ends; for each result the
     * broadcast is sent first, then the four logs are appended, all stamped with the result's
     * timeStampSystemMs.
     */
    private fun saveData(sessionID: String) {
        runBlocking { audioSensProvider.getData(sessionID).collect { audioSensResultData: AudioSensResultData ->
            context.sendBroadcast(Intent(AUDIO_SENS_DATA_RECEIVED_ACTION).apply {
                // Restricts delivery to receivers in this app's own package.
                setPackage(context.packageName)
                // Receivers read the whole result as a JSON string under
                // AUDIO_SENS_DATA_RECEIVED_KEY.
                putExtra(
                    AUDIO_SENS_DATA_RECEIVED_KEY,
                    AudioSensResultData.serializer().let {
                        Json.encodeToString(
                            it,
                            audioSensResultData
                        )
                    }
                )
            })
            // Classifier scores and class encodings each fill the five columns opened in init.
            UnisensLogger.appendValues(
                scoresLog!!,
                audioSensResultData.timeStampSystemMs,
                audioSensResultData.classifierScore
            )
            UnisensLogger.appendValues(
                encodingLog!!,
                audioSensResultData.timeStampSystemMs,
                audioSensResultData.classEncoding
            )

            UnisensLogger.appendValues(
                cosineSimilarityLog!!,
                audioSensResultData.timeStampSystemMs,
                audioSensResultData.cosineSimilarities
            )

            // VAD score is a single value, so appendValue is used instead of appendValues.
            UnisensLogger.appendValue(
                vadScoreLog!!,
                audioSensResultData.timeStampSystemMs,
                audioSensResultData.vadScore
            )
        } }
    }

    /**
     * Reads the stored list, defaulting to "[]" when the key is absent; status true removes this
     * description if present, false or null adds it if absent. Storage and broadcast happen only
     * when the list actually changes, so repeating the same status does nothing.
     */
    private fun updateThirdPartyErrorList(status: Boolean?) {
        val listString =
            sharedPreferences.getString(
                "KEY_THIRD_PARTY_APPS_ERROR",
                "[]"
            )
        val errorList: MutableList<ThirdPartyDescription<out ThirdPartyInitialData>> =
            Json.decodeFromString(
                ListSerializer(
                    ThirdPartyDescription.serializer(
                        ThirdPartyInitialData.serializer()
                    )
                ),
                listString!!
            ).toMutableList()
        if (status == true) {
            if (errorList.contains(description)) {
                errorList.remove(description)
                writeListAndSendBroadcast(errorList)
            }
        } else {
            if (!errorList.contains(description)) {
                errorList.add(description)
                writeListAndSendBroadcast(errorList)
            }
        }

    }

    /**
     * The out-projected list is cast to the exact element type the serializer expects.
     */
    @Suppress("UNCHECKED_CAST")
    private fun writeListAndSendBroadcast(
        errorList: MutableList<ThirdPartyDescription<out ThirdPartyInitialData>>
    ) {
        // commit writes synchronously, so the stored list is up to date before the broadcast below
        // is sent.
        sharedPreferences.edit().apply {
            putString(
                "KEY_THIRD_PARTY_APPS_ERROR",
                Json.encodeToString(
                    ListSerializer(
                        ThirdPartyDescription.serializer(
                            ThirdPartyInitialData.serializer()
                        )
                    ),
                    errorList as List<ThirdPartyDescription<ThirdPartyInitialData>>
                )
            )

        }.commit()
        // Restricted to this app's package; it carries no data, so receivers must reread the
        // stored list.
        context.sendBroadcast(
            Intent(
                "com.lanteren.xs.android.PERMISSIONS_CHANGED"
            ).setPackage(context.packageName)
        )
    }

    companion object {
        const val AUDIO_SENS_DATA_RECEIVED_KEY = "data"
        const val AUDIO_SENS_DATA_RECEIVED_ACTION =
            "com.lanteren.xs.android.core.AUDIO_SENS_DATA_RECEIVED"
    }

}
