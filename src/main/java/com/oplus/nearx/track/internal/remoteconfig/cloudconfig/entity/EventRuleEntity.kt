package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * One cloud-controlled event rule, a row of the event-rule config: which event it is for and how
 * that event is tracked, stored and uploaded.
 */
@Keep
data class EventRuleEntity(
    @FieldIndex(index = 1)
    val eventType: String = "",

    @FieldIndex(index = 2)
    val eventId: String = "",

    @FieldIndex(index = 3)
    val trackType: Int = 0,

    @FieldIndex(index = 4)
    val uploadType: Int = 0,

    @FieldIndex(index = 5)
    val dataType: Int = 0,

    @FieldIndex(index = 6)
    val headSwitch: Long = 0L,

    /** The sampling ranges, such as "[0-100000]" (every device). */
    @FieldIndex(index = 7)
    val samplingIntervals: String = "",

    /** "WIFI" when the event may only upload on Wi-Fi. */
    @FieldIndex(index = 8)
    @JvmField val acceptNetType: String = "",

    /** Bits 0 to 3: the event's four data-collection flags (EventBitMapConfig). */
    @FieldIndex(index = 9)
    val bitMapConfig: Long = 0L
) {
    fun getAcceptNetType(): String = acceptNetType
}
