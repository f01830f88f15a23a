package com.oplus.filemanager.melvirex.utils;

import cy.a_2;
import cy.b_2;

public enum WorkState {
    RUNNING,
    STOP;

    /**
     * Built once at class load from values(), so every getEntries call returns the same object.
     */
    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
