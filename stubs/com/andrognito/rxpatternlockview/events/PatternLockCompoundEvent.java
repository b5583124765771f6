// Replacement for the PatternLockView library's Rx adapter (com.andrognito.rxpatternlockview, no registry
// serves it): any change of the pattern, with its type (started, progress, complete, cleared).
package com.andrognito.rxpatternlockview.events;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockCompoundEvent {
    public static final int PATTERN_STARTED = 0, PATTERN_PROGRESS = 1, PATTERN_COMPLETE = 2, PATTERN_CLEARED = 3;
    private final int eventType;
    private final List<PatternLockView.Dot> pattern;

    public PatternLockCompoundEvent(int eventType, List<PatternLockView.Dot> pattern) {
        this.eventType = eventType;
        this.pattern = pattern;
    }

    public int getEventType() {
        return eventType;
    }

    public List<PatternLockView.Dot> getPattern() {
        return pattern;
    }
}
