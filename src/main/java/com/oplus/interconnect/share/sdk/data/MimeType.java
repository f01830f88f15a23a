package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: MimeType,写此sdk时，目前规定有9种，包括分享卡片
 * 中可以支持的分享格式，包括app的链接，纯文本，文件，图片，
 * 视频，交换用户的信息，传递一些参数，音频，以及未知类型。
 *
 */
public enum MimeType {
    /**
     * APP_LINK MimeType.
     */
    APP_LINK("link/*"),

    /**
     * TEXT MimeType.
     */
    TEXT("text/plain"),

    /**
     * FILE MimeType.
     */
    FILE("file/*"),

    /**
     * IMAGE MimeType.
     */
    IMAGE("image/*"),

    /**
     * VIDEO MimeType.
     */
    VIDEO("video/*"),

    /**
     * EXCHANGE_INFO MimeType.
     */
    EXCHANGE_INFO("exchange_info/*"),

    /**
     * PARAMETERS MimeType.
     */
    PARAMETERS("parameters/*"),

    /**
     * AUDIO MimeType.
     */
    AUDIO("audio/*"),

    /**
     * UNKNOWN MimeType.
     */
    UNKNOWN(""),;

    /**
     * Built once at class load, so the order is APP_LINK through UNKNOWN as declared.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    MimeType(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
