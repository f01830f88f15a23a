/*
 * Lists the five share card layouts, each mapped to a lowercase string by getValue; getEntries
 * returns the constants as a Kotlin EnumEntries list built once at class load.
 */
package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: CardType,写此sdk时，目前规定有5种，包括
 * DEFAULT，普通分享card，最通用；STYLED，带样式的文字分享；PERSONAL_PROFILE，
 * 个人信息展示分享；ARTICLE，文章样式展示分享；IMAGE，图片预览展示分享。
 *
 */
public enum CardType {
    /**
     * DEFAULT CardType.
     */
    DEFAULT("default"),

    /**
     * STYLED CardType.
     */
    STYLED("styled"),

    /**
     * PERSONAL_PROFILE CardType.
     */
    PERSONAL_PROFILE("personal_profile"),

    /**
     * ARTICLE CardType.
     */
    ARTICLE("article"),

    /**
     * IMAGE CardType.
     */
    IMAGE("image");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * String form of the card type, e.g. PERSONAL_PROFILE gives "personal_profile"; set once in
     * the constructor and never changed.
     */
    private final String value;

    CardType(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
