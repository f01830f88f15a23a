package com.heytap.okhttp.trace

import netcore.Logger2

/**
 * The trace settings of one cloud product id (TraceSettingCache keeps one a product id).
 */
class TraceSettingStore(val logger: Logger2) {
    /** The share of calls traced, in percent: every call of an app that turned tracing on. */
    @Volatile
    var samplingRatio: Int = 100
}
