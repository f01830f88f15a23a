package com.heytap.nearx.track.internal.common.content

import android.content.Context

/**
 * The tracking SDK's hold on the application context: the app's own (com.velvatra.common.AppContext).
 */
class AppContext private constructor() {

    fun context(): Context = com.velvatra.common.AppContext.getContext()

    companion object {
        val instance: AppContext by lazy { AppContext() }
    }
}
