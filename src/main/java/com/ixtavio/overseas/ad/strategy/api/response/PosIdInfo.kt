package com.ixtavio.overseas.ad.strategy.api.response

/**
 * Strategy of one ad position: whether it is on, its placements, and how often an ad may be
 * shown there (at most [frequencyCount] exposures per [frequencyType] period: 1 day, 2 hour;
 * 0 count means no limit).
 */
class PosIdInfo(
    @JvmField val posId: String,
    @JvmField val enabled: Boolean = true,
    @JvmField val frequencyCount: Int = 0,
    @JvmField val frequencyType: Int = FREQUENCY_TYPE_DAY,
    @JvmField val placements: List<PlacementInfo> = emptyList()
) {
    companion object {
        const val FREQUENCY_TYPE_DAY = 1
        const val FREQUENCY_TYPE_HOUR = 2
    }
}
