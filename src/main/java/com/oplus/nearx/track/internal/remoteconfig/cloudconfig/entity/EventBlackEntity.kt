package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * One cloud-controlled blacklist row: an event, the event_info keys to strip from it ("[]" or
 * empty: drop the whole event) and the operators it applies to ("[]" or empty: all).
 */
@Keep
data class EventBlackEntity(
    @FieldIndex(index = 1)
    val eventType: String = "",

    @FieldIndex(index = 2)
    val eventId: String = "",

    @FieldIndex(index = 3)
    @JvmField val blackKey: String = "",

    @FieldIndex(index = 4)
    @JvmField val operationBlackList: String = ""
) {
    fun getBlackKey(): String = blackKey

    fun getOperationBlackList(): String = operationBlackList
}
