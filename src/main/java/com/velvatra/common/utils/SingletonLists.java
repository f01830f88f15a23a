/*
 * Builds a one-element unmodifiable list through ImmutableLists, so a null element throws.
 */
package com.velvatra.common.utils;

import java.util.List;

public abstract class SingletonLists {
    public static List singletonList(Object element) {
        return ImmutableLists.unmodifiableListOf(new Object[]{element});
    }
}
