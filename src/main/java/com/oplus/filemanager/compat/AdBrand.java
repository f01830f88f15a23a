/*
 * Brand constants with a cached Kotlin EnumEntries list, built once from values() and returned by
 * getEntries.
 */
package com.oplus.filemanager.compat;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdBrand {
    OPPO,
    REALME,
    NULL;

    private static final EnumEntries<AdBrand> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AdBrand> getEntries() {
        return ENTRIES;
    }
}
