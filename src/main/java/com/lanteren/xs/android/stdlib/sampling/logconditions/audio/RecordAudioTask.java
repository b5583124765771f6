/*
 * Runs one recording session in the background for the first listener passed in, using one-second
 * clips at 8000 Hz with 16-bit PCM. If starting the recording throws `IllegalStateException`, it
 * waits 100 ms and retries, up to 10 attempts. The result is the listener's last answer, or false
 * when no listener was given or every attempt failed.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.audio;

import android.media.AudioFormat;
import android.os.AsyncTask;

public class RecordAudioTask extends AsyncTask<AudioClipListener, Void, Boolean> {

	@Override
	protected Boolean doInBackground(final AudioClipListener... clipListener) {
		if (clipListener.length == 0) {
			return Boolean.FALSE;
		}
		boolean heard = false;

		// Passing `this` lets the recorder stop reading once the task is cancelled.
		AudioClipRecorder recorder = new AudioClipRecorder(clipListener[0], this);
		int retries = 0;
		final int MAX_RETRIES = 10;
		while (retries < MAX_RETRIES) {
			try {
				heard = recorder.startRecordingForTime(1000, AudioClipRecorder.RECORDER_SAMPLERATE_8000,
						AudioFormat.ENCODING_PCM_16BIT);
				// Leaves the retry loop after any recording that ends without an exception,
				// whatever its result.
				break;
			} catch (IllegalStateException ex) {
				retries++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}

		return Boolean.valueOf(heard);
	}
}
