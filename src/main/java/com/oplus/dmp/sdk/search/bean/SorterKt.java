/*
 * Turns a chosen set of recall strategies into an int bit mask whose bit positions are each
 * strategy's index in a reference list.
 */
package com.oplus.dmp.sdk.search.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SorterKt {
    // 将每个召回策略在list2中的下标作为位，合成位掩码
    static final int toRecallTypes(List<? extends RecallStrategy> list, List<? extends RecallStrategy> list2) {
        ArrayList indices = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<? extends RecallStrategy> it = list.iterator();
        while (it.hasNext()) {
            indices.add(Integer.valueOf(list2.indexOf(it.next())));
        }
        Iterator indexIterator = indices.iterator();
        int result = 0;
        while (indexIterator.hasNext()) {
            // Example: list2 [A,B,C] and list [A,C] give indices 0 and 2, so the result is 1 | 4 =
            // 5, and duplicates in list set the same bit once. A strategy absent from list2 gives
            // -1, and because Java keeps only the low five bits of a shift count, that sets bit
            // 31.
            result |= 1 << ((Number) indexIterator.next()).intValue();
        }
        return result;
    }
}
