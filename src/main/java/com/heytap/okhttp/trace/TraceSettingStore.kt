package com.heytap.okhttp.trace

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import netcore.Logger2

/**
 * The trace settings of one cloud product id (TraceSettingCache keeps one a product id).
 */
class TraceSettingStore(val logger: Logger2) {
    /** The share of calls traced, in percent: every call of an app that turned tracing on. */
    @Volatile
    var samplingRatio: Int = 100

    /** Each trace setting the cloud config sends sets the share of calls traced. */
    fun setCloudControl(cloudControl: TangramConfigCtrl) {
        cloudControl.create(SettingUpdate::class.java).getSetting().subscribe { samplingRatio = it.samplingRatio }
    }
}
