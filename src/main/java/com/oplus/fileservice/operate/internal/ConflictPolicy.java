package com.oplus.fileservice.operate.internal;

import cy.EnumEntries;
import cy.EnumEntriesKt;

public enum ConflictPolicy {
    KEEP_BOTH,
    REPLACE,
    SKIP;

    /**
     * A single shared list in declaration order: KEEP_BOTH, REPLACE, SKIP.
     */
    private static final EnumEntries<ConflictPolicy> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ConflictPolicy> getEntries() {
        return ENTRIES;
    }
}
