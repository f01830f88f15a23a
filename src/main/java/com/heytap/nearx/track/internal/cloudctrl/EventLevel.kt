package com.heytap.nearx.track.internal.cloudctrl

import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

/**
 * 埋点事件级别
 */
enum class EventLevel(private val level: Int) {
    REALTIME_DATA(0),
    CORE_DATA(1),
    SUB_CORE_DATA(2),
    NO_CORE_DATA(3);

    fun value(): Int {
        return level
    }

    companion object {
        /**
         * Unknown levels fall back to CORE_DATA rather than failing.
         */
        fun fromValue(level: Int): EventLevel {
            for (item in values()) {
                if (item.level == level) return item
            }
            return CORE_DATA
        }

        /**
         * The level a cloud event rule gives: real-time upload, core data that waits for Wi-Fi, or
         * core data sent on any network.
         */
        fun of(rule: EventRuleEntity): EventLevel = when {
            rule.uploadType == UploadType.REALTIME.value() -> REALTIME_DATA
            rule.acceptNetType == "WIFI" -> SUB_CORE_DATA
            else -> CORE_DATA
        }
    }
}
