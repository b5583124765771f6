// Replacement for the PatternLockView library's Rx adapter (com.andrognito.rxpatternlockview, no registry
// serves it): a pattern the user finished drawing.
package com.andrognito.rxpatternlockview.events;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockCompleteEvent {
    private final List<PatternLockView.Dot> pattern;

    public PatternLockCompleteEvent(List<PatternLockView.Dot> pattern) {
        this.pattern = pattern;
    }

    public List<PatternLockView.Dot> getPattern() {
        return pattern;
    }
}
