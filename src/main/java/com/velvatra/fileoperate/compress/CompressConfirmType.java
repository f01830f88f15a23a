/*
 * Two constants, COMPRESS and DECOMPRESS; getEntries returns a Kotlin EnumEntries view built from
 * values() when the class initializes.
 */
package com.velvatra.fileoperate.compress;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CompressConfirmType {
    COMPRESS,
    DECOMPRESS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
