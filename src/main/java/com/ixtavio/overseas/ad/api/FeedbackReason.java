/*
 * Enumerates feedback reasons, each mapped to a fixed int code: NONE is -1 and the real reasons
 * are 1 to 5.
 */
package com.ixtavio.overseas.ad.api;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FeedbackReason {

    NONE(-1),

    /**
     * 已经看过多次
     */
    SEEN_MANY_TIMES(1),

    /**
     *内容不适当
     */
    INAPPROPRIATE(2),

    /**
     *不感兴趣
     */
    NOT_INTERESTED(3),

    /**
     *被遮挡
     */
    COVERED(4),

    /**
     *其它原因
     */
    INVALID_REASON(5);

    /**
     * Kotlin EnumEntries view built from values(), returned by getEntries.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    FeedbackReason(int code) {
        this.code = code;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    /**
     * Returns the same code as getCode.
     */
    public final int getI() {
        return code;
    }

    public final int getCode() {
        return code;
    }

    private final int code;

}
