/*
 * Copies an array into a new list that rejects changes and fails on any null element.
 */
package com.velvatra.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
    public static List unmodifiableListOf(Object[] items) {
        ArrayList arrayList = new ArrayList(items.length);
        for (int i = 0; i < items.length; i++) {
            Object obj = items[i];
            // A null element throws NullPointerException here, so no list is returned if any item
            // is null.
            Objects.requireNonNull(obj);
            arrayList.add(obj);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
