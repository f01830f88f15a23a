package com.oplus.interconnect.share.sdk.ipc;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: RequestScope, the scope name used in requests.
 *
 */
public enum RequestScope {
    /**
     * SHARE item.
     */
    SHARE("Share"),

    /**
     * SUPER_SHARE item.
     */
    SUPER_SHARE("SuperShare");

    /**
     * Built once at class load from values().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String scopeName;

    RequestScope(String name) {
        this.scopeName = name;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the capitalised scope name: SUPER_SHARE gives "SuperShare", not "super_share".
     */
    public final String getScopeName() {
        return scopeName;
    }
}
