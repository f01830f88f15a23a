/*
 * Mirrors the DFS library's file-disconnect reasons in a local enum, which DFMManager hands to its
 * disconnect callback in place of the library type.
 */
package com.oplus.filemanager.dfm

import com.oplus.dfs.util.inf.FileDisconnectReason

enum class DFMFileDisconnectReason {
    NOT_SUPPORT_D2D,
    PAD_NOT_SUPPORT_D2D,
    PHONE_NOT_SUPPORT_D2D,
    FILE_DISCONNECT_OTHER_REASON,
    NONE;

    companion object {
        /**
         * Maps each library constant to the entry of the same name; a null reason yields null, not
         * NONE.
         */
        fun fromReason(reason: FileDisconnectReason?): DFMFileDisconnectReason? =
            when (reason) {
                null -> null
                FileDisconnectReason.NOT_SUPPORT_D2D -> NOT_SUPPORT_D2D
                FileDisconnectReason.PAD_NOT_SUPPORT_D2D -> PAD_NOT_SUPPORT_D2D
                FileDisconnectReason.PHONE_NOT_SUPPORT_D2D -> PHONE_NOT_SUPPORT_D2D
                FileDisconnectReason.FILE_DISCONNECT_OTHER_REASON -> FILE_DISCONNECT_OTHER_REASON
                FileDisconnectReason.NONE -> NONE
            }
    }
}
