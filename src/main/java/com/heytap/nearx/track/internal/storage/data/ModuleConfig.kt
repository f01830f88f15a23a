package com.heytap.nearx.track.internal.storage.data

/**
 * The tracking settings of one module, a row of the track_db_common database: the upload url, the
 * head and event properties added to its events (JSON text) and its channel.
 */
class ModuleConfig @JvmOverloads constructor(
    var moduleId: Long = 0L,
    var url: String = "",
    var headProperty: String = "",
    var eventProperty: String = "",
    var channel: String = ""
)
