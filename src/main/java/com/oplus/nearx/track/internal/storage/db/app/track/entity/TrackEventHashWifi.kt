package com.oplus.nearx.track.internal.storage.db.app.track.entity

import model.TrackEvent2

/** The table of hashed-batch events that go up on Wi-Fi only. */
class TrackEventHashWifi(
    _id: Long = 0L,
    data: String = "",
    event_time: Long = 0L,
    encrypt_type: Int = 0,
    data_type: Int = 0,
    event_cache_status: Int = 0
) : TrackEvent2(_id, data, event_time, encrypt_type, data_type, event_cache_status)
