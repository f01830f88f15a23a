/*
 * Lists the three card alignments, each paired with the lowercase string getValue returns;
 * getEntries hands out a Kotlin EnumEntries list of the constants.
 */
package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: Alignment,写此sdk时，目前规定有3种，包括
 * LEFT，居左显示；RIGHT，居右显示；CENTER，居中显示。
 *
 */
public enum Alignment {
    /**
     * LEFT AlignmentType.
     */
    LEFT("left"),

    /**
     * RIGHT AlignmentType.
     */
    RIGHT("right"),

    /**
     * CENTER AlignmentType.
     */
    CENTER("center"),;

    /**
     * Built once from values() at class load, so every getEntries call returns the same list, in
     * declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    Alignment(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
