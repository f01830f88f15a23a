/*
 * Holds the single share scenario, TAP_SHARE, whose getValue string is "tap_share"; getEntries
 * returns the one-element Kotlin EnumEntries list.
 */
package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: ShareEvent分享场景, 写此sdk时，目前规定有1种，即TAP_SHARE
 *
 */
public enum ShareEvent {
    /**
     * TAP_SHARE.
     */
    TAP_SHARE("tap_share");

    /**
     * Created once from values(), so it holds exactly one entry.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    ShareEvent(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
