/*
 * Carries a score change and the reason for it. The constructor takes the reason first, even
 * though the delta is stored first. The delta is a plain int and can be negative or zero.
 */
package com.lanteren.xs.android.core.gamification.events;

/**
 * Event indicating that the gamification score has changed.
 */
public class ChangeGamificationScoreEvent {

    private int scoreDifference;
    private String reason;

    public ChangeGamificationScoreEvent(String reason, int scoreDifference) {
        this.scoreDifference = scoreDifference;
        this.reason = reason;
    }

    public int getDelta() {
        return scoreDifference;
    }

    public String getReason() {
        return reason;
    }
}
