/*
 * Three request kinds; `ENTRIES` is built once from `values()` at class load and shared through
 * `getEntries`.
 */
package com.oplus.fileservice.operate.convert;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RequestType {
    OPERATE,
    LOAD,
    DO_NOTHING;

    private static final EnumEntries<RequestType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<RequestType> getEntries() {
        return ENTRIES;
    }
}
