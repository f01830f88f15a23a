package com.oplus.nearx.track.internal.common.ntp

/**
 * The time that tracked events and balance rows are stamped with. No time server is reached from
 * here, so the device clock answers, at once on the caller's thread, with a count of one reading.
 */
object NtpHelper {
    @JvmStatic
    fun getTime(callback: (time: Long, count: Int) -> Unit) {
        callback(System.currentTimeMillis(), 1)
    }
}
