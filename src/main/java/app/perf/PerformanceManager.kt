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
    val sceneTag: String by lazy {
        manager.getSceneTag()
    }

    val sceneName: String by lazy {
        manager.getSceneName()
    }

    /**
     * Chosen once, on first use: QuarilorManager on API 33 and above, OrmsManager on older releases.
     */
    private val manager: DocumentDownloadDispatcher by lazy {
        if (AndroidVersionChecks.isAtLeastApi33Sdk()) {
            QuarilorManager.getInstance()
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
