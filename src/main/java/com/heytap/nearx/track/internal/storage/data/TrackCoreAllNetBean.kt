package com.heytap.nearx.track.internal.storage.data

import bean.TrackBean

/** A stored event of the level core events, uploaded on any network. */
class TrackCoreAllNetBean : TrackBean()
