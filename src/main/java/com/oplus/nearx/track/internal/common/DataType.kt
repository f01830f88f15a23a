package com.oplus.nearx.track.internal.common

/** Whose data an event is: the business's own events, or the SDK's technical ones. */
enum class DataType(private val code: Int) {
    BIZ(1),
    TECH(2);

    fun value(): Int = code
}
