package com.lanteren.xs.android.stdlib.sampling.logconditions.audio;

/**
 * Called once per filled read buffer from the recording thread.
 */
public interface AudioClipListener {
	/**
	 *
	 * @param sound raw audio clip data
	 * @param sampleRate sampling rate in hz
	 * @return true if you want to stop recording. false if you desire continuing recording
	 */
    boolean heard(final short[] sound, final int sampleRate);

}
