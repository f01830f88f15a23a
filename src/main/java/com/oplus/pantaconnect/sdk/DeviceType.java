/*
 * Lists the device categories used by the SDK, including ALL as a catch-all and UNSPECIFIED for no
 * declared type.
 */
package com.oplus.pantaconnect.sdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DeviceType
{

    // <editor-fold defaultstate="collapsed" desc="枚举定义">
    /**
     * 所有类型
     */
    ALL,
    /**
     * 智能手表
     */
    SMART_WATCH,
    /**
     * 真无线耳机
     */
    TWS_HEADPHONES,
    /**
     * 颈戴式耳机
     */
    NECK_MOUNTED_HEADPHONES,
    /**
     * 电视
     */
    TV,
    /**
     * PC
     */
    PC,
    /**
     * 手环
     */
    BRACELET,
    /**
     * 手机
     */
    PHONE,
    /**
     * 平板
     */
    PAD,
    /**
     * 未指定设备类型
     */
    UNSPECIFIED;
    // </editor-fold>

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(DeviceType.values());

    /**
     * Returns one shared list built once from values(), in declaration order.
     */
    public static EnumEntries getEntries() {
        return entries;
    }
}
