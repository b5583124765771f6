package com.lanteren.xs.android.stdlib.itemformats;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import re.VideoItemFilter;

/**
 * Adapts VideoItemFilter to java.util.function.Predicate; test() passes the work to
 * DisplayVideoItem.
 */
public final class DisplayVideoPredicate implements Predicate {
    public final VideoItemFilter delegate;

    public DisplayVideoPredicate(VideoItemFilter delegate) {
        this.delegate = delegate;
    }

    /**
     * Default methods go through the desugaring helper so they work on older Android versions.
     */
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object o) {
        return DisplayVideoItem.invokeStringPredicate(delegate, o);
    }

}
