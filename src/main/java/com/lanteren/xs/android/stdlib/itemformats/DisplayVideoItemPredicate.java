package com.lanteren.xs.android.stdlib.itemformats;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin filter lambda to a java.util.function.Predicate so it can be passed wherever a
 * Predicate is expected.
 */
public final class DisplayVideoItemPredicate implements Predicate<Object> {
    public final Function1<Object, Boolean> filter;

    public DisplayVideoItemPredicate(Function1<Object, Boolean> filter) {
        this.filter = filter;
    }

    @Override
    public boolean test(Object o) {
        return filter.invoke(o);
    }

}
