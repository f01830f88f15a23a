/*
 * Names two thread kinds, a normal thread and a loader thread, with a cached list of the
 * constants.
 */
package com.velvatra.common.thread;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ThreadType {
    NORMAL_THREAD,
    LOADER_THREAD;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
