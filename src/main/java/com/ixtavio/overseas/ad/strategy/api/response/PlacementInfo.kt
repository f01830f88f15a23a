package com.ixtavio.overseas.ad.strategy.api.response

/** One placement of a position: its id, type and style (ChannelPlacement.PosType / PosStyle values). */
class PlacementInfo(
    @JvmField val placementId: String?,
    @JvmField val posType: Int,
    @JvmField val posStyle: Int
)
