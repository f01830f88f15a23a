package com.heytap.nearx.track.internal.storage.data

import bean.TrackBean

/** A stored event of the level sub-core events, uploaded on Wi-Fi. */
class TrackCoreWifiBean : TrackBean()
