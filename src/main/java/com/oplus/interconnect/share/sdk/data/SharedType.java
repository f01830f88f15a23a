/*
 * Holds the one shared-content kind, LINK, whose string "Link" starts with a capital letter unlike
 * the other enums in this package; getEntries lists it.
 */
package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: SharedType,目前只有1种，包括LINK
 *
 */
public enum SharedType {
    /**
     * LINK SharedType.
     */
    LINK("Link");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    SharedType(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
