package com.oplus.nearx.track.internal.common

/** On which networks an event may be uploaded: any network, or Wi-Fi only. */
enum class EventNetType(private val code: Int) {
    NET_TYPE_ALL_NET(0),
    NET_TYPE_WIFI(1);

    fun value(): Int = code
}
