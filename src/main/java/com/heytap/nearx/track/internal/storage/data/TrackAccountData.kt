package com.heytap.nearx.track.internal.storage.data

/**
 * The upload account of one period: how many events were posted and how many requests succeeded or
 * failed (with the failure's reason) between [startTime] and [endTime].
 */
class TrackAccountData @JvmOverloads constructor(
    var startTime: Long = 0L,
    var endTime: Long = 0L,
    var postCount: Int = 0,
    var successRequestCount: Int = 0,
    var failRequestCount: Int = 0,
    var failRequestReason: String? = null
)
