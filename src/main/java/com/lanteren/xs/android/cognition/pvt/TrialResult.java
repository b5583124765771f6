/*
 * Plain data holder for one trial: timestamp, reaction time and length.
 */
package com.lanteren.xs.android.cognition.pvt;

public class TrialResult {
	public long timeStamp;
	public int reactionTime;
	public int length;
}
