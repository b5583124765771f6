/*
 * Computes two measures over 16-bit PCM samples, the zero-crossing rate and the RMS level, and
 * applies a caller's MediaRecorder settings in the order MediaRecorder requires: source, then
 * format, then encoder and file.
 */
package com.lanteren.xs.android.core.utils

import android.media.MediaRecorder
import kotlin.math.sqrt

object AudioUtil {

    /** Sets source, output format and encoder (MediaRecorder constants) and the output file. */
    fun configureWithParameters(path: String, recorder: MediaRecorder, audioSource: Int, outputFormat: Int, audioEncoder: Int) {
        recorder.setAudioSource(audioSource)
        recorder.setOutputFormat(outputFormat)
        recorder.setAudioEncoder(audioEncoder)
        recorder.setOutputFile(path)
    }

    /** Sign changes per second of the clip. */
    fun calcZeroCrossing(sampleRate: Int, sound: ShortArray): Double {
        if (sound.size < 2) return 0.0
        var crossings = 0
        for (i in 1 until sound.size) {
            // Zero counts as positive, so a step from -1 to 0 is a crossing but a step from 0 to 5
            // is not.
            if ((sound[i - 1] >= 0) != (sound[i] >= 0)) crossings++
        }
        // Scales crossings per sample to crossings per second: 10 crossings in 800 samples at 8000
        // Hz give 100.0.
        return crossings * sampleRate.toDouble() / sound.size
    }

    fun rootMeanSquared(sound: ShortArray): Double {
        if (sound.isEmpty()) return 0.0
        var sum = 0.0
        // Squaring in Double avoids the Int overflow that summing many values near 32767² would
        // cause.
        for (s in sound) sum += s.toDouble() * s
        return sqrt(sum / sound.size)
    }
}
