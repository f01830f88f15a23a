package com.heytap.nearx.track.internal.storage.data

import bean.TrackBean

/** A stored event of the level events that are not core. */
class TrackNotCoreBean : TrackBean()
