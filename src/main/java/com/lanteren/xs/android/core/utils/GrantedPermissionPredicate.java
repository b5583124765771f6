/*
 * Wraps a Kotlin function from Object to Boolean as a raw Predicate, so Java filtering code can
 * run a check written in Kotlin; test passes each element straight to the stored function.
 */
package com.lanteren.xs.android.core.utils;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Goal: Wrapper for {@link Predicate}
 *
 */
public final class GrantedPermissionPredicate implements Predicate {
    public final Function1<Object, Boolean> permissionCheck;

    /**
     * Constructor of {@link GrantedPermissionPredicate}
     *
     * @param permissionCheck:
     *            check the tested elements are passed to
     */
    public GrantedPermissionPredicate(Function1<Object, Boolean> permissionCheck) {
        this.permissionCheck = permissionCheck;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean test(Object s) {
        // invoke returns a boxed Boolean that is unboxed here; a null from the function ends in
        // NullPointerException.
        return permissionCheck.invoke(s);
    }

    /**
     * These overrides add nothing beyond the Predicate defaults.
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
