package com.heytap.nearx.track.internal.utils

import android.app.Application
import com.heytap.nearx.track.internal.common.content.AppContext

/**
 * Which process the tracking SDK runs in: the main (primary) process, named after the package, holds
 * the SDK's databases; the others reach them through its providers.
 */
object ProcessUtil {

    fun isMainProcess(): Boolean {
        val context = AppContext.instance.context()
        return Application.getProcessName() == context.packageName
    }

    fun isPrimaryProcess(): Boolean = isMainProcess()
}
