/*
 * Plays an audio file a set number of times with pauses in between, and gives as its answer the
 * seconds elapsed since the first play. The first play is posted on a main-thread Handler after
 * timeToFirstPlay seconds. Each later play starts from an AlarmManager alarm that sends a
 * broadcast only this app can receive, and the receiver built in init answers it by calling
 * playAudio again. playAudio, the receiver and getAnswer share the play counter, durations and
 * start time, and init resets them. destroy cancels the alarm, receiver, pending handler posts and
 * player, and clears the keep-screen-on flag that setFocus adds.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.ItemFormatRepeatSoundBinding
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround
import com.lanteren.xs.android.core.utils.BroadcastUtil
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.stdlib.Util

import io.gresse.hugo.vumeterlibrary.VuMeterView

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.IntegerData
import org.javarosa.core.reference.InvalidReferenceException
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

import timber.log.Timber

@ItemFormatAnnotation(
        category = "Output",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.RepeatSoundItem",
        control = "input",
        datatype = "integer",
        name = "Play Sound Repeatedly",
        visibility = Level.DEVELOPER,
        description = "Plays an audio file and repeats it.",
        weight = "38",
        readonly = "true")
class RepeatSoundItem(context: Context, p: FormEntryPrompt, formController: IFormController?) : ItemFormat(context, p, formController), IPausable {

    @ItemFormatPropertyAnnotation(name = "Audio Filename", description = "Audio filename from the manifest.", visibility = Level.DEVELOPER)
    var fileName = ""

    @ItemFormatPropertyAnnotation(name = "Time to First Play", description = "Time in seconds after which the first play should happen.", defaultValue = "3",
            validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    /**
     * Read with !! when the first play is scheduled, so it must be non-null by then; 3 gives a
     * delay of 3000 ms.
     */
    var timeToFirstPlay: Int? = 3

    @ItemFormatPropertyAnnotation(name = "Play Count", description = "How often the sound should be played.", defaultValue = "2",
            validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    /**
     * Read with !! in playAudio and the receiver; it sets both how many plays happen and how
     * totalDuration is computed.
     */
    var playCount: Int? = 2

    @ItemFormatPropertyAnnotation(name = "Pause Time", description = "Pause between the playbacks in Seconds.", defaultValue = "30",
            validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    /**
     * Seconds between the end of one play and the alarm for the next, also counted into
     * totalDuration.
     */
    var pause: Int? = 30

    private var receiver: BroadcastReceiver? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Wall-clock millis at the first play; 0 means playback has not started, and getAnswer then
     * skips recomputing.
     */
    private var audioStarted: Long = 0

    /**
     * Seconds reported by getAnswer; once the last play is triggered it is pinned to totalDuration
     * and no longer changes.
     */
    private var timeListened = 0
    private var audioDuration = 0
    /**
     * Number of plays that have finished, raised by the completion listener.
     */
    private var count = 0
    private var totalDuration = 0

    private val pendingIntent: PendingIntent
    private val alarmManager: AlarmManager
    private val vibrator: Vibrator
    private val soundHandler: Handler

    init {
        // setPackage limits the broadcast to this app, matching the not-exported receiver
        // registered in init.
        val intent = Intent(REPEATED_SOUND_ACTION).setPackage(context.packageName)

        pendingIntent = lanterenXS.getInstance().getPendingIntentToBroadcast(context, intent)
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Main looper, so the delayed first play runs on the UI thread, where the receiver and
        // completion listener also run.
        soundHandler = Handler(Looper.getMainLooper())

        // Shown as soon as the item is constructed, before init runs.
        lanterenXS.getInstance().showToast(context.getString(R.string.repeat_sound_item_instructions), Toast.LENGTH_LONG)
    }

    private fun playAudio(vuMeterView: VuMeterView?) {
        try {
            val file = File(fileName)
            val stream = FileInputStream(file)
            val mp = MediaPlayer()
            mediaPlayer = mp
            mp.setDataSource(stream.fd)
            mp.setVolume(0.1f, 0.1f)
            mp.prepare()

            // Durations are measured only on the first play. Example: a 10500 ms file with
            // playCount 2 and pause 30 gives audioDuration 10, since it is truncated, and
            // totalDuration 10*2 + 30*1 = 50.
            if (audioDuration == 0) {
                val duration = mp.duration
                audioDuration = TimeUnit.MILLISECONDS.toSeconds(duration.toLong()).toInt()
                totalDuration = audioDuration * playCount!! + pause!! * (playCount!! - 1)
            }

            // Each finished play releases its own player. While fewer than playCount plays have
            // finished, the next one is scheduled pause seconds later via the alarm. With
            // playCount 2 the alarm is set once, after count becomes 1.
            mp.setOnCompletionListener {
                ++count
                vuMeterView?.stop(true)
                mp.stop()
                mp.reset()
                mp.release()
                if (count < playCount!!) {
                    AlarmManagerUtil.setAlarm(alarmManager, 0, pendingIntent, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(pause!!.toLong()))
                }
            }
            mp.start()
            vuMeterView?.resume(true)
        } catch (e: IOException) {
            Timber.log(Log.ERROR, e)
            lanterenXS.getInstance().handleException(e)
        }
    }

    @SuppressLint("MissingPermission")
    private fun vibrate() {
        vibrator.vibrate(100)
    }

    override fun clearAnswer() {}

    override fun destroy(context: Context) {
        super.destroy(context)

        // Cancelling the alarm first keeps a pending broadcast from starting another play during
        // teardown.
        alarmManager.cancel(pendingIntent)
        try {
            // Throws if the receiver already unregistered itself after the last play, or was never
            // registered; the exception is ignored.
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // ignored
        }
        // Drops a first play still waiting on the handler.
        soundHandler.removeCallbacksAndMessages(null)
        mediaPlayer?.let {
            try {
                // The completion listener may already have released this player; calls on it then
                // throw and are ignored.
                if (it.isPlaying) {
                    it.stop()
                }
                it.reset()
                it.release()
            } catch (e: Exception) {
                // ignored
            }
        }
        (context as Activity).window.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun getAnswer(): IAnswerData? {
        // Recomputes elapsed whole seconds since the first play until the receiver pins
        // timeListened to totalDuration; 12800 ms after the start yields 12.
        if (audioStarted != 0L && timeListened != totalDuration) {
            timeListened = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - audioStarted).toInt()
        }
        // Gives null until at least one whole second has elapsed.
        return if (timeListened > 0) IntegerData(timeListened) else null
    }

    override fun init() {
        super.init()

        // Counters are reset on every init, so re-initialising starts a fresh sequence.
        count = 0
        timeListened = 0
        audioStarted = 0
        audioDuration = 0
        totalDuration = 0

        val answerView = LayoutInflater.from(context).inflate(R.layout.item_format_repeat_sound, null)

        val binding = ItemFormatRepeatSoundBinding.bind(answerView)

        // count here is the number of plays already finished. When it equals playCount - 1, the
        // play just started is the last one, so the receiver unregisters itself and pins the
        // answer. With playCount 1 no alarm is ever set and this never runs.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                playAudio(binding.repeatSoundVisualizer)
                vibrate()
                if (count == playCount!! - 1) {
                    context.unregisterReceiver(this)
                    timeListened = totalDuration
                    lanterenXS.getInstance().showToast(context.getString(R.string.repeat_sound_item_finished), Toast.LENGTH_LONG)
                }
            }
        }

        try {
            // Resolves the audio reference from the prompt to a path; playback is scheduled only
            // if that file exists.
            fileName = Util.setFileLocationString("audio", mPrompt, "fileName")
            val f = File(fileName)
            if (f.exists()) {
                soundHandler.postDelayed({
                    audioStarted = System.currentTimeMillis()
                    playAudio(binding.repeatSoundVisualizer)
                    vibrate()
                }, TimeUnit.SECONDS.toMillis(timeToFirstPlay!!.toLong()))
            } else {
                lanterenXS.getInstance().showToast("Audio file not found", Toast.LENGTH_LONG)
            }
        } catch (e: InvalidReferenceException) {
            Timber.log(Log.ERROR, e)
        }

        BroadcastUtil.registerBroadcastReceiver(context, receiver!!, IntentFilter(REPEATED_SOUND_ACTION), Context.RECEIVER_NOT_EXPORTED)

        // Sizes the view to the screen height minus twice the action bar height, one line of
        // question text and 16dp of margins.
        val height = context.resources.displayMetrics.heightPixels
        val actionBar = AndroidBug5497Workaround.getActionBarHeight(context) * 2
        val titleHeight = mQuestionText.lineHeight
        val margins = DisplayUtil.dp2px(16f, context)

        addView(answerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - actionBar - titleHeight - margins))
    }

    override fun setFocus(context: Context) {
        (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Long clicks are not passed to any child view.
     */
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
    }

    companion object {
        private const val REPEATED_SOUND_ACTION = "com.lanteren.xs.android.core.PLAY_REPEATED_AUDIO"
    }
}
