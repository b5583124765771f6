package com.lanteren.xs.android.cognition.sart;

/**
 * Defaults, used when no config is given, when it cannot be parsed, or when a value is not
 * positive.
 */
public class SARTConfig {
	public Integer showTextTimeMs = 250; //ms
	public int rounds = 25; //observe that the WHOLE set consists of 9 elements!
	public Integer showBlankTimeMs = 900; //ms (inclusive answer duration)
}
