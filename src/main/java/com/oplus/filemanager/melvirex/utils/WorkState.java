/*
 * Enum with the two states RUNNING and STOP. It exposes its constants as Kotlin EnumEntries, built
 * once from values() when the class loads.
 */
package com.oplus.filemanager.melvirex.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WorkState {
    RUNNING,
    STOP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
