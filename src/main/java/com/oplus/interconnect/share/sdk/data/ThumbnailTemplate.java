/*
 * Lists three ways a share thumbnail is laid out: the full image, centered in a round area, or
 * centered in a square area. Each constant carries the snake_case string getValue returns, and
 * getEntries exposes them as a Kotlin EnumEntries list.
 */
package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: ThumbnailTemplate,对于分享中使用的缩略图的处理，目前有3种，包括整个图片
 * 显示、居中显示在圆的适合范围、居中显示在方形的适合范围。
 *
 */
public enum ThumbnailTemplate {
    /**
     * THUMBNAIL_FULL_IMG ThumbnailTemplate.
     */
    THUMBNAIL_FULL_IMG("full_img"),

    /**
     * THUMBNAIL_ROUND_CENTER_IMG ThumbnailTemplate.
     */
    THUMBNAIL_ROUND_CENTER_IMG("round_center_img"),

    /**
     * THUMBNAIL_SQUARE_CENTER_IMG ThumbnailTemplate.
     */
    THUMBNAIL_SQUARE_CENTER_IMG("square_center_img"),;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    ThumbnailTemplate(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
