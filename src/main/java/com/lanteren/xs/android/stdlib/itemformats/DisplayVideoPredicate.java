/*
 * Wraps a Kotlin one-argument function that returns Boolean so it can be used wherever a
 * java.util.function.Predicate is expected; test hands each object to the function and returns its
 * result.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin filter lambda to java.util.function.Predicate.
 */
public final class DisplayVideoPredicate implements Predicate {
    public final Function1<Object, Boolean> delegate;

    public DisplayVideoPredicate(Function1<Object, Boolean> delegate) {
        this.delegate = delegate;
    }

    /**
     * The and, negate and or methods simply forward to the interface's default combinators.
     */
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object o) {
        return delegate.invoke(o);
    }

}
