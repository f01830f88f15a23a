package com.oplus.tool.trackinglib

/**
 * The media kind a tracking request counts files under; NONE lets each path decide.
 */
enum class MediaType {
    MEDIA_TYPE_NONE,
    MEDIA_TYPE_IMAGE,
    MEDIA_TYPE_AUDIO,
    MEDIA_TYPE_VIDEO
}
