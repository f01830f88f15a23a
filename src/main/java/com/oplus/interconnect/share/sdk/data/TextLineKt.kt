/*
 * Converts a TextLine to internal params, copying the lineType and alignment values and replacing
 * null content with an empty string.
 */
@file:JvmName("TextLineKt")

package com.oplus.interconnect.share.sdk.data

import com.oplus.interconnect.share.InternalSharedTextLineParams
import com.oplus.interconnect.share.InternalThumbnailParams

internal fun TextLine.toInternalTextLineParams(): InternalSharedTextLineParams {
    val builder = InternalSharedTextLineParams.newBuilder()

    builder.lineType = this.lineType.value
    builder.content = this.content ?: ""
    // A null icon becomes the default thumbnail params instance.
    builder.icon = this.icon?.toInternalThumbnailParams() ?: InternalThumbnailParams.getDefaultInstance()
    builder.alignment = this.alignment.value

    return builder.build()
}
