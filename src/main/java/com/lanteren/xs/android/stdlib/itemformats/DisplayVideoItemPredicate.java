package com.lanteren.xs.android.stdlib.itemformats;

import java.util.function.Predicate;

import re.VideoItemFilter;

/**
 * Adapts a VideoItemFilter to a java.util.function.Predicate so it can be passed wherever a
 * Predicate is expected.
 */
public final class DisplayVideoItemPredicate implements Predicate<Object> {
    public final VideoItemFilter filter;

    public DisplayVideoItemPredicate(VideoItemFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean test(Object o) {
        return DisplayVideoItem.invokeFilterPredicate(filter, o);
    }

}
