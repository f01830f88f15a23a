/*
 * Three ways to settle a name conflict (keep both, replace, skip); `getEntries` returns a list
 * built once at class load.
 */
package com.oplus.fileservice.operate.internal;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConflictPolicy {
    KEEP_BOTH,
    REPLACE,
    SKIP;

    private static final EnumEntries<ConflictPolicy> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ConflictPolicy> getEntries() {
        return ENTRIES;
    }
}
