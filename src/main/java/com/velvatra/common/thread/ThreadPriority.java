/*
 * Ranks thread priority in three levels, each carrying an integer from 0 to 2 that
 * getPriorityValue returns, with HIGH at 0 and LOW at 2.
 */
package com.velvatra.common.thread;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ThreadPriority {
    HIGH(0),
    BACKGROUND(1),
    LOW(2);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int priorityValue;

    ThreadPriority(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getPriorityValue() {
        return this.priorityValue;
    }
}
