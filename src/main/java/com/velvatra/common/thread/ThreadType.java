package com.velvatra.common.thread;

import cy.b_2;

public enum ThreadType {
    NORMAL_THREAD,
    LOADER_THREAD;

    /**
     * Built once at class initialization from values(), in declaration order.
     */
    private static final cy.a_2 $ENTRIES = b_2.a(values());

    public static cy.a_2 getEntries() {
        return $ENTRIES;
    }
}
