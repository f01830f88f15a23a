package com.oplus.nearx.track.internal.common

/** How an event is uploaded: in timed batches, at once, or in hashed (spread) batches. */
enum class UploadType(private val code: Int) {
    TIMING(0),
    REALTIME(1),
    HASH(2);

    fun value(): Int = code
}
