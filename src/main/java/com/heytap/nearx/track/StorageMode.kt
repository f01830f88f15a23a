package com.heytap.nearx.track

/**
 * How the SDK triggers storing and uploading, as set by TrackConfig.Builder.setTriggerStrategy and
 * kept in AppContext.triggerStrategy. No code of this tree names a mode, so none is listed.
 */
enum class StorageMode
