package com.oplus.interconnect.share.sdk.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Project: Interconnect.
 * Description: ResultCode，目前规定有11种，包括成功，未知失败，参数错误，权限错误，
 * 设备不可用，IPC 调用错误，内部错误，连接错误 ，请求已过期，用户操作错误等。
 *
 */
public enum ResultCode {
    /**
     * UNKNOWN 错误码.
     */
    ERROR_SHARE_UNKNOWN(-1),

    /**
     * 成功 错误码.
     */
    SUCCESS(0),

    /**
     * 失败 错误码.
     */
    FAILURE(99),

    /**
     * 参数错误 错误码.
     */
    PARAMETER_ERROR(101),

    /**
     * 权限错误 错误码.
     */
    PERMISSION_ERROR(102),

    /**
     * 不可用错误 错误码.
     */
    UNAVAILABLE_ERROR(103),

    /**
     * IPC错误 错误码.
     */
    IPC_ERROR(104),

    /**
     * 连接错误 错误码.
     */
    CONNECT_ERROR(201),

    /**
     * 内部错误 错误码.
     */
    INTERNAL_ERROR(202),

    /**
     * 过期错误 错误码.
     */
    EXPIRED_ERROR(203),

    /**
     * 用户操作错误 错误码.
     */
    USER_OPERATION_ERROR(204),;

    /**
     * Built once at class load from values().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * The codes are not contiguous: -1, 0, 99, 101 to 104, then 201 to 204. SUCCESS has ordinal 1
     * but code 0, so never use ordinal() as the code.
     */
    public final int getValue() {
        return this.value;
    }
}
