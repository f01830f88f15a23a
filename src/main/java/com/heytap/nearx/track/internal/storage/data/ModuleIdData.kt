package com.heytap.nearx.track.internal.storage.data

/** A module that has tracked events, with when it was first and last saved. */
class ModuleIdData @JvmOverloads constructor(
    var moduleId: Long = 0L,
    var createTime: Long = 0L,
    var updateTime: Long = 0L
)
