/*
 * Converts CardContent to internal params by mapping each text line; an empty list gives a message
 * with no lines.
 */
@file:JvmName("CardContentKt")

package com.oplus.interconnect.share.sdk.data

import com.oplus.interconnect.share.InternalSharedCardContentParams

internal fun CardContent.toInternalCardContentParams(): InternalSharedCardContentParams {
    val builder = InternalSharedCardContentParams.newBuilder()

    builder.addAllTextLine(this.textLines.map { it.toInternalTextLineParams() })

    return builder.build()
}
