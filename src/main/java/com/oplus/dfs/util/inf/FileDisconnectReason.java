/*
 * Reasons a file-awareness connection can drop, plus a NONE value.
 */
package com.oplus.dfs.util.inf;

public enum FileDisconnectReason {
    ////////////文件感知

    /**
     * 兼容其他类型连接不支持文件感知
     */
    NOT_SUPPORT_D2D,
    /**
     * 平板不支持文件感知
     */
    PAD_NOT_SUPPORT_D2D,
    /**
     * 手机不支持文件感知
     */
    PHONE_NOT_SUPPORT_D2D,
    /**
     * 文件感知其他原因导致连接断开
     */
    FILE_DISCONNECT_OTHER_REASON,

    NONE;
}
