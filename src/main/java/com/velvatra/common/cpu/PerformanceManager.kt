/*
 * Single entry point for CPU scene boosts: every call goes through one lazily chosen
 * PerformanceInterface backend, and that backend's copy/cut and zip/unzip action names are cached
 * after first read. Callers pass one of those names to setSceneAction and later call release to
 * clear the scene.
 */
package com.velvatra.common.cpu

import com.velvatra.common.cpu.orms.OrmsManager
import com.velvatra.common.cpu.quarilor.QuarilorManager
import com.velvatra.common.utils.DeviceUtils

object PerformanceManager {
    /**
     * The backend is picked once, on first use. Quarilor is used when supported, otherwise Orms. The
     * choice never changes afterwards.
     */
    private val mPerformanceInterface = lazy {
        if (DeviceUtils.isQuarilorSupported()) {
            QuarilorManager.getInstance()
        } else {
            OrmsManager.getInstance()
        }
    }
    private val COPY_CUT_ACTION = lazy {
        getPerformanceInterface().copyCutAction
    }
    private val UN_OR_COMPRESS_ACTION = lazy {
        getPerformanceInterface().zipUnzipAction
    }

    /**
     * The default timeout of 300000 is passed unchanged to the backend.
     */
    @JvmStatic
    fun setSceneAction(action: String, timeout: Int = 300000) {
        getPerformanceInterface().setSceneAction(action, timeout)
    }

    fun getCopyCutAction() = COPY_CUT_ACTION.value

    fun getUnOrCompressAction() = UN_OR_COMPRESS_ACTION.value

    @JvmStatic
    fun release() {
        getPerformanceInterface().release()
    }

    private fun getPerformanceInterface(): PerformanceInterface = mPerformanceInterface.value
}
