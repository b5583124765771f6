/*
 * Adapts a Kotlin one-argument function into a raw java.util.function.Predicate, so a Kotlin check
 * can be passed where Java code expects a Predicate; every test call forwards its argument to that
 * function and returns the result.
 */
package com.lanteren.xs.android.core.utils;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Goal: Wrapper for {@link Predicate}
 *
 */
public final class DeniedPermissionPredicate implements Predicate {
    public final Function1<Object, Boolean> permissionCheck;

    /**
     * Constructor of {@link DeniedPermissionPredicate}
     *
     * @param permissionCheck:
     *            check the tested elements are passed to
     */
    public DeniedPermissionPredicate(Function1<Object, Boolean> permissionCheck) {
        this.permissionCheck = permissionCheck;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean test(Object t) {
        // The Boolean returned by invoke is auto-unboxed, so a null result throws
        // NullPointerException.
        return permissionCheck.invoke(t);
    }

    /**
     * and, negate and or only call the interface defaults, so composed predicates still call this
     * instance's test.
     */
    @Override
    public Predicate and(Predicate other) {
        return Predicate.super.and(other);
    }

    @Override
    public Predicate negate() {
        return Predicate.super.negate();
    }

    @Override
    public Predicate or(Predicate other) {
        return Predicate.super.or(other);
    }
}
