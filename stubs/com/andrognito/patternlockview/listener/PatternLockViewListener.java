// Replacement for the PatternLockView library (com.andrognito.patternlockview, no registry serves it):
// hears a pattern being drawn.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
