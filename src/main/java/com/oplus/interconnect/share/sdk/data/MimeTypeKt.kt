/*
 * Maps a MIME string to MimeType by exact match only, so "image/png" gives UNKNOWN rather than
 * IMAGE.
 */
@file:JvmName("MimeTypeKt")

package com.oplus.interconnect.share.sdk.data

internal fun String.toMimeType(): MimeType =
    when (this) {
        "text/plain" -> MimeType.TEXT
        "image/*" -> MimeType.IMAGE
        "video/*" -> MimeType.VIDEO
        "audio/*" -> MimeType.AUDIO
        "link/*" -> MimeType.APP_LINK
        "file/*" -> MimeType.FILE
        "parameters/*" -> MimeType.PARAMETERS
        "exchange_info/*" -> MimeType.EXCHANGE_INFO
        else -> MimeType.UNKNOWN
    }
