package com.heytap.nearx.track.internal.storage.data

import bean.TrackBean

/** A stored event of the level uploaded at once (real-time events). */
class TrackRealTimeBean : TrackBean()
