/*
 * Names the four positions a text line can take on a share card, each tied to a snake_case string
 * through getValue, with getEntries returning a Kotlin EnumEntries list of them in declaration
 * order.
 */
package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: LineType,描述当前类型的文本内容是在card的什么位置，写此sdk时，目前规定有4种，包括
 * topLine，在card的上方显示，一般用于发送方自定义信息；textLine，在card中间显示，一般用于分享内容，
 * 图文混排样式显示时，必填此项；bottomLine，在card的下方显示，一般用于提示内容，如百度地图等；
 * 以及exegesisLine。
 *
 */
public enum LineType {
    /**
     * TOP_LINE LineType.
     */
    TOP_LINE_TYPE("top_line"),

    /**
     * TEXT_LINE LineType.
     */
    TEXT_LINE_TYPE("text_line"),

    /**
     * BOTTOM_LINE LineType.
     */
    BOTTOM_LINE_TYPE("bottom_line"),

    /**
     * EXEGESIS_LINE LineType.
     */
    EXEGESIS_LINE_TYPE("exegesis_line"),;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * The string drops the "_TYPE" suffix of the constant name, e.g. TOP_LINE_TYPE gives
     * "top_line", so do not derive it from name().
     */
    private final String value;

    LineType(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
