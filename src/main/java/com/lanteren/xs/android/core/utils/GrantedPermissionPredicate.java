package com.lanteren.xs.android.core.utils;

import java.util.function.Predicate;

import filters.VideoItemFilter;

/**
 * Goal: Wrapper for {@link Predicate}
 *
 */
public final class GrantedPermissionPredicate implements Predicate {
    public final VideoItemFilter permissionCheck;

    /**
     * Constructor of {@link GrantedPermissionPredicate}
     *
     * @param permissionCheck:
     *            check the tested elements are passed to
     */
    public GrantedPermissionPredicate(VideoItemFilter permissionCheck) {
        this.permissionCheck = permissionCheck;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean test(Object s) {
        return PermissionUtil.invokeNotificationPredicate(permissionCheck, s);
    }

    @Override
    public Predicate and(Predicate other) {
        // The composition methods return the JDK default combinators, which call test on this
        // object.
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
