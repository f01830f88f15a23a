package com.velvatra.common.thread;

import cy.b_2;

/**
 * priorityValue is fixed per constant, so reordering the constants does not change it.
 */
public enum ThreadPriority {
    HIGH(0),
    BACKGROUND(1),
    LOW(2);

    /**
     * Built once at class initialization from values(), in declaration order.
     */
    private static final cy.a_2 $ENTRIES = b_2.a(values());
    private final int priorityValue;

    ThreadPriority(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    public static cy.a_2 getEntries() {
        return $ENTRIES;
    }

    public final int getPriorityValue() {
        return this.priorityValue;
    }
}
