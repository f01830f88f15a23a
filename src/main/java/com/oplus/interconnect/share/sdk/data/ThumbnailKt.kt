/*
 * Converts one thumbnail into the internal protobuf message; a null uri becomes an empty string
 * and a missing template defaults to THUMBNAIL_FULL_IMG.
 */
@file:JvmName("ThumbnailKt")

package com.oplus.interconnect.share.sdk.data

import com.google.protobuf.ByteString
import com.oplus.interconnect.share.InternalThumbnailParams

fun Thumbnail.toInternalThumbnailParams(): InternalThumbnailParams =
    InternalThumbnailParams.newBuilder()
        .setBytesIcon(ByteString.copyFrom(byteArray ?: ByteArray(0))) // 为空时使用空数组
        .setUriIcon(uri ?: "")
        .setTemplate(template?.value ?: ThumbnailTemplate.THUMBNAIL_FULL_IMG.value)
        .build()
