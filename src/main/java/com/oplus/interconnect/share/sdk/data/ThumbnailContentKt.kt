/*
 * Converts thumbnail content into the internal protobuf message by mapping each thumbnail, in list
 * order, through its own conversion.
 */
@file:JvmName("ThumbnailContentKt")

package com.oplus.interconnect.share.sdk.data

import com.oplus.interconnect.share.InternalSharedThumbnailParams

fun ThumbnailContent.toInternalThumbnailParams(): InternalSharedThumbnailParams {
    return InternalSharedThumbnailParams.newBuilder()
        .addAllThumbnailList(thumbnailList.map { it.toInternalThumbnailParams() })
        .build()
}
