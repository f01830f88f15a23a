package com.oplus.interconnect.share.sdk.data

/**
 * thumbnail info class,can show the thumbnail on card
 */
class ThumbnailContent(val thumbnailList: List<Thumbnail> = emptyList())
