/*
 * Thumbnail image as bytes or uri, full-image template by default.
 */
package com.oplus.interconnect.share.sdk.data

class Thumbnail (
    val byteArray: ByteArray? = ByteArray(0),
    val uri: String? = "",
    val template: ThumbnailTemplate? = ThumbnailTemplate.THUMBNAIL_FULL_IMG
)
