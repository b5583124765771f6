/*
 * Records mono audio from the microphone in fixed-size chunks and hands each chunk to an
 * `AudioClipListener`. `startRecordingForTime` turns a clip length into a read size in samples and
 * a recorder buffer size in bytes, then `doRecording` loops until the listener returns true,
 * `stopRecording` clears the flag, or the owning task is cancelled. Every exit from the loop ends
 * in `done`, which stops and releases the `AudioRecord`. The result is the listener's last answer.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import timber.log.Timber;

@SuppressLint("MissingPermission")
public class AudioClipRecorder {
	private static final int DEFAULT_BUFFER_INCREASE_FACTOR = 3;

	private static final String TAG = "AudioClipRecorder";

	public static final int RECORDER_SAMPLERATE_8000 = 8000;
	public static final int RECORDER_SAMPLERATE_CD = 44100;

	/** Indicator variable. True while we want to record audio, false otherwise */
	private boolean continueRecording;
	/** the audio recorder */
	private AudioRecord recorder;

	private AudioClipListener clipListener;
	private boolean heard;
	private RecordAudioTask task;

	public AudioClipRecorder(final AudioClipListener clipListener) {
		this.clipListener = clipListener;
		this.heard = false;
		this.task = null;
	}

	/**
	 * Passing the task lets the read loop stop once the task is cancelled. The single-argument
	 * form leaves `task` null, and that check is skipped.
	 */
	public AudioClipRecorder(final AudioClipListener clipListener, final RecordAudioTask task) {
		this(clipListener);
		this.task = task;
	}

	/**
	 * `bitsPerSample` holds an `AudioFormat` encoding constant. For 16-bit PCM each sample takes 2
	 * bytes, so 8000 samples need 16000 bytes. The size is then raised to the platform minimum if
	 * it falls below it.
	 */
	private int determineCalculatedBufferSize(final int sampleRateinHz, final int bitsPerSample,
			final int numberOfSamples) {
		int minBufferSize = determineMinimumBufferSize(sampleRateinHz, bitsPerSample);

		int readBufferCalculatedSize;

		if (bitsPerSample == AudioFormat.ENCODING_PCM_16BIT) {
			readBufferCalculatedSize = numberOfSamples * 2;
		} else {
			readBufferCalculatedSize = numberOfSamples;
		}

		if (readBufferCalculatedSize < minBufferSize) {
			Timber.log(Log.WARN, "Increasing buffer to hold enough samples " + minBufferSize + " was: "
							+ readBufferCalculatedSize);
			readBufferCalculatedSize = minBufferSize;
		}

		return readBufferCalculatedSize;
	}

	private int determineMinimumBufferSize(final int sampleRateinHz, final int bitsPerSample) {
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRateinHz, AudioFormat.CHANNEL_IN_MONO, bitsPerSample);

		return minBufferSize;
	}

	private boolean doRecording(final int sampleRateInHz, final int bitsPerSample, final int recordingBufferSize,
			final int readBufferSize, final int bufferIncreaseFactor) {
		if (recordingBufferSize == AudioRecord.ERROR_BAD_VALUE) {
			Timber.log(Log.ERROR, "Bad encoding value, see logcat");
			return false;
		}

		if (recordingBufferSize == AudioRecord.ERROR) {
			Timber.log(Log.ERROR, "Error creating buffer size");
			return false;
		}

		// the recording buffer is enlarged by bufferIncreaseFactor
		int recordBufferCalculatedSize = recordingBufferSize * bufferIncreaseFactor;
		recorder =
				new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
						bitsPerSample, recordBufferCalculatedSize);

		// Buffer for the read samples
		short[] audioData = new short[readBufferSize];

		this.continueRecording = true;
		Timber.log(Log.DEBUG, "start recording, recording bufferSize: " + recordBufferCalculatedSize
						+ " read buffer size: " + readBufferSize);

		recorder.startRecording();
		while (this.continueRecording) {
			// Read the data to the buffer
			int state = recorder.read(audioData, 0, readBufferSize);
			// The read blocks, so `stopRecording` may have been called while it waited. This check
			// keeps that chunk from reaching the listener.
			if (!continueRecording) {
				break;
			}
			if (task != null && task.isCancelled()) {
				break;
			}
			// Check for the state of the read operation
			if (state == AudioRecord.ERROR_INVALID_OPERATION) {
				Timber.log(Log.ERROR, "error reading: ERROR_INVALID_OPERATION");
				continue;
			} else if (state == AudioRecord.ERROR_BAD_VALUE) {
				Timber.log(Log.ERROR, "error reading: ERROR_BAD_VALUE");
				continue;
			} else {
				// A true answer clears the flag, so the loop ends at its next check.
				this.heard = this.clipListener.heard(audioData, sampleRateInHz);
				if (this.heard) {
					this.stopRecording();
				}
			}
		}

		done();

		return this.heard;
	}

	/**
	 * The null check makes repeated calls harmless. The second call finds no recorder.
	 */
	public void done() {
		Timber.log(Log.DEBUG, "shut down recorder");
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	public boolean isRecording() {
		return continueRecording;
	}

	public boolean startRecordingForTime(final int timeInMs, final int sampleRateInHz, final int bitsPerSample) {
		// The float division keeps fractions of a second: 250 ms at 8000 Hz gives 2000 samples.
		int readBufferSize = (int) (sampleRateInHz * ((float) timeInMs / 1000));
		int recordingBufferSize = determineCalculatedBufferSize(sampleRateInHz, bitsPerSample, readBufferSize);

		return doRecording(sampleRateInHz, bitsPerSample, recordingBufferSize, readBufferSize,
				DEFAULT_BUFFER_INCREASE_FACTOR);
	}

	/**
	 * Only clears the flag. A read already in progress finishes first, and the loop then exits.
	 */
	public void stopRecording() {
		this.continueRecording = false;
	}
}
