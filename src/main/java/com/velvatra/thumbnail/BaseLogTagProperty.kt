/*
 * Forwards reads and writes to ThumbnailLog.tagPrefix; no value is stored here.
 */
package com.velvatra.thumbnail

import app.thumbnail.fetch.ThumbnailLog

/**
 * 基础日志tag
 */
var baseLogTag: String
    set(value) {
        ThumbnailLog.tagPrefix = value
    }
    get() = ThumbnailLog.tagPrefix
