/*
 * Reduces each audio clip to two integer features, RMS and zero-crossing rate, and appends them as
 * one row to the given value log. It always returns false, so it never asks the recorder to stop.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.audio;

import com.lanteren.xs.android.core.utils.AudioUtil;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

public class AudioClipLogger implements AudioClipListener {

	private UnisensValuesEntry log;

	/**
	 * Reused on every call: index 0 holds the RMS and index 1 holds the zero-crossing rate, both
	 * truncated toward zero by the int cast.
	 */
	private int[] audio = new int[2];

	public AudioClipLogger(UnisensValuesEntry log) {
		this.log = log;
	}

	@Override
	public boolean heard(final short[] sound, final int sampleRate) {
		double zeroCrossingRate = AudioUtil.INSTANCE.calcZeroCrossing(sampleRate, sound);
		double rms = AudioUtil.INSTANCE.rootMeanSquared(sound);
		audio[0] = (int) rms;
		audio[1] = (int) zeroCrossingRate;
		UnisensLogger.appendValue(this.log, this.audio);
		return false;
	}

}
