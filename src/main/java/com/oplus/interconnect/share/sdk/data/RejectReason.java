/*
 * Enumerates four reasons a share can be refused, each carrying a lowercase string from getValue,
 * while getEntries exposes the constants as a Kotlin EnumEntries list.
 */
package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: RejectReason,目前规定有4种，包括不接收此次分
 * 享默认的原因，是没有分享成功；因为无分享内容而导致的分享失败；
 * 因为接收方设置了分享条件而导致的分享失败；接收方决定不接收时所
 * 填写的理由。
 *
 */
public enum RejectReason {
    /**
     * UNKNOWN.
     */
    UNKNOWN("unknown"),

    /**
     * NO_CONTENT_SHARE.
     */
    NO_CONTENT("no_content_share"),

    /**
     * CONDITION_LIMIT.
     */
    CONDITION_LIMIT("condition_limit"),

    /**
     * USER_REJECT.
     */
    USER_REJECT("user_reject"),;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * The string does not always match the constant name: NO_CONTENT maps to "no_content_share".
     */
    private final String value;

    RejectReason(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
