// Replacement for the PatternLockView library's Rx adapter (com.andrognito.rxpatternlockview, no registry
// serves it): RxJava 2 streams of a PatternLockView's events; disposing removes the listener.
package com.andrognito.rxpatternlockview;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;
import com.andrognito.rxpatternlockview.events.PatternLockCompoundEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public final class RxPatternLockView {
    private RxPatternLockView() {
    }

    /** Every start, progress, completion and clearing of the pattern. */
    public static Observable<PatternLockCompoundEvent> patternChanges(PatternLockView view) {
        return events(view);
    }

    /** Every completed pattern. */
    public static Observable<PatternLockCompleteEvent> patternComplete(PatternLockView view) {
        return events(view)
                .filter(e -> e.getEventType() == PatternLockCompoundEvent.PATTERN_COMPLETE)
                .map(e -> new PatternLockCompleteEvent(e.getPattern()));
    }

    private static Observable<PatternLockCompoundEvent> events(PatternLockView view) {
        return Observable.create(emitter -> {
            PatternLockViewListener listener = new PatternLockViewListener() {
                @Override
                public void onStarted() {
                    emitter.onNext(new PatternLockCompoundEvent(PatternLockCompoundEvent.PATTERN_STARTED, new ArrayList<>()));
                }

                @Override
                public void onProgress(List<PatternLockView.Dot> progressPattern) {
                    emitter.onNext(new PatternLockCompoundEvent(PatternLockCompoundEvent.PATTERN_PROGRESS, progressPattern));
                }

                @Override
                public void onComplete(List<PatternLockView.Dot> pattern) {
                    emitter.onNext(new PatternLockCompoundEvent(PatternLockCompoundEvent.PATTERN_COMPLETE, pattern));
                }

                @Override
                public void onCleared() {
                    emitter.onNext(new PatternLockCompoundEvent(PatternLockCompoundEvent.PATTERN_CLEARED, new ArrayList<>()));
                }
            };
            view.addPatternLockListener(listener);
            emitter.setCancellable(() -> view.removePatternLockListener(listener));
        });
    }
}
