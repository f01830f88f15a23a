package app.perf

import app.compat2.FeatureCompat
import app.orms.OrmsManager
import app.quarilor.QuarilorManager
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger

/**
 * Both calls below return early on AOSP builds without reaching manager, so neither creates it
 * there.
 */
object PerformanceManager {
    /**
     * The scene action of copying and cutting files.
     */
    val sceneTag: String by lazy {
        manager.getCopyCutAction()
    }

    /**
     * The scene action of compressing and decompressing files.
     */
    val sceneName: String by lazy {
        manager.getZipUnzipAction()
    }

    /**
     * Chosen once, on first use: QuarilorManager on API 33 and above, OrmsManager on older releases.
     */
    private val manager: PerfActions by lazy {
        if (AndroidVersionChecks.isAtLeastApi33Sdk()) {
            QuarilorManager.instance
        } else {
            OrmsManager.getInstance()
        }
    }

    @JvmStatic
    fun setSceneAction(action: String, timeout: Int = 5 * 60 * 1000) {
        if (FeatureCompat.isAosp()) {
            FileLogger.debugWithTag("PerformanceManager", "setSceneAction return, isAosp")
            return
        }
        manager.setSceneAction(action, timeout)
    }

    @JvmStatic
    fun release() {
        if (FeatureCompat.isAosp()) {
            FileLogger.debugWithTag("PerformanceManager", "release return, isAosp")
            return
        }
        manager.release()
    }
}
