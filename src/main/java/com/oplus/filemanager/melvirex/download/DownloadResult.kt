package com.oplus.filemanager.melvirex.download

import androidx.annotation.Keep

/**
 * Result of a download.
 * @param success, download result.
 * @param errorCode if download failed, what's the error code.
 */
@Keep
data class DownloadResult(
    var success: Boolean,
    var errorCode: Int = 0
)
