/*
 * Settings used when no config or no value for a key is given; Gson maps JSON keys to these field
 * names.
 */
package com.lanteren.xs.android.cognition.pvt;

/**
 * The settings of a psychomotor vigilance task, all times in ms.
 */
public class PvtConfig {
    public enum Method {Touch, VolumeButton}

    /**
     * The defaults give a five-minute test with waits between 2 and 10 s.
     */
    public int testDuration = 300000;
    public int minIsi = 2000;
    public int maxIsi = 10000;
    public int anticipateTime = 100;
    public int lapseTime = 500;
    public boolean feedbackEnabled = true;
    public boolean timerEnabled = true;
    public Method method = Method.Touch;
}
