package com.oplus.nearx.track.internal.common

/** The server environment the tracking SDK's uploads and remote config go to. */
enum class TrackEnv {
    RELEASE,
    TEST
}
