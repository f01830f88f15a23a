/*
 * One shared item: its MimeType plus optional content, uri and extra bytes.
 */
package com.oplus.interconnect.share.sdk.data

data class SharedRecord (
    val type: MimeType,
    val content: String? = "",
    val uri: String? = "",
    val extraData: ByteArray? = ByteArray(0)
)
