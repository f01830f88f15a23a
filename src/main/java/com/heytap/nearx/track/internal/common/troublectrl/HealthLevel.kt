package com.heytap.nearx.track.internal.common.troublectrl

/**
 * How healthy the upload server says it is: HEALTH, or a trouble level 1 to 3 (the "status" of its
 * 460 answer), each with its own limits in the SDK config's trouble settings (keyed by [healthName]).
 */
enum class HealthLevel(private val level: Int) {
    HEALTH(0),
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3);

    fun value(): Int = level

    fun healthName(): String = name

    companion object {
        /** An unknown value counts as healthy. */
        fun fromValue(value: Int): HealthLevel = values().firstOrNull { it.level == value } ?: HEALTH

        fun fromStatus(status: Int): HealthLevel = fromValue(status)
    }
}
