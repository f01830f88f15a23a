package com.heytap.nearx.track.internal.common.content

import android.content.Context
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.track.StorageMode
import com.oplus.nearx.track.internal.common.TrackEnv
import java.util.concurrent.Executor

/**
 * The tracking SDK's hold on the application context: the app's own (com.velvatra.common.AppContext),
 * and the settings [com.heytap.nearx.track.NearxTrackHelper.init] was given.
 */
class AppContext private constructor() {

    fun context(): Context = com.velvatra.common.AppContext.getContext()

    companion object {
        val instance: AppContext by lazy { AppContext() }

        var env: TrackEnv = TrackEnv.RELEASE
        var buildInfo: ApkBuildInfo? = null
        var executor: Executor? = null
            private set
        var timeout: Int = 30 * 1000
        var triggerStrategy: StorageMode? = null

        fun setExecutor(executor: Executor?) {
            this.executor = executor
        }
    }
}
