/*
 * Wraps the OsenseResClient scene interface as one shared PerfActions instance that starts a
 * storage-scene action and later clears it. setSceneAction records the id the client returns in
 * sceneId, and release clears that id and resets it to -1, so calls go in that order. release
 * clears only the id from the most recent setSceneAction.
 */
package app.quarilor

import android.content.res.Resources
import app.perf.PerfActions
import com.velvatra.common.utils.FileLogger
import com.oplus.osense.OsenseResClient
import com.oplus.osense.info.OsenseSaRequest

/**
 * 基于 com.oplus.osense 底座接口的性能托管类
 * @see OsenseResClient
 */
class QuarilorManager private constructor() : PerfActions {

    /**
     * -1 means no active scene; innerRelase skips anything not above it.
     */
    private var sceneId = -1L

    /**
     * A NotFoundException while fetching the client is logged and null is cached, so later calls
     * quietly do nothing.
     */
    private val client by lazy {
        try {
            OsenseResClient.get(QuarilorManager::class.java)
        } catch (e: Resources.NotFoundException) {
            FileLogger.warnWithTag("QuarilorManager", "quarilorManager INIT error: $e")
            null
        }
    }

    override fun release() {
        innerRelase(sceneId)
        sceneId = -1L
    }

    override fun setSceneAction(action: String, durationMs: Int) {
        FileLogger.debugWithTag("QuarilorManager", "setSceneAction")
        // Stays -1 when the client is null or the call throws, so a failed start leaves release
        // with nothing to clear.
        var giveBackValue = -1L
        try {
            client?.let {
                giveBackValue =
                    it.quarilorSetSceneAction(
                        OsenseSaRequest(
                            "QUARILOR_SYSTEM_SCENE_STORAGE",
                            action,
                            durationMs
                        )
                    )
            }
        } catch (e: Resources.NotFoundException) {
            FileLogger.warnWithTag("QuarilorManager", "setSceneAction error: $e")
        } catch (e: ExceptionInInitializerError) {
            FileLogger.warnWithTag("QuarilorManager", "setSceneAction error: $e")
        }
        sceneId = giveBackValue
    }

    private fun innerRelase(sceneId: Long) {
        FileLogger.debugWithTag("QuarilorManager", "innerRelase")
        if (sceneId > -1L) {
            try {
                client?.quarilorClrSceneAction(sceneId)
            } catch (e: Resources.NotFoundException) {
                FileLogger.warnWithTag("QuarilorManager", "innerRelase error: $e")
            }
        }
    }

    companion object {
        /**
         * lazy's default synchronized mode builds only one instance, even across threads.
         */
        val instance: QuarilorManager
            get() = instanceHolder.value

        private val instanceHolder = lazy { QuarilorManager() }
    }

    override fun getZipUnzipAction(): String {
        return "QUARILOR_ACTION_FILE_ZIP_UNZIP"
    }

    override fun getCopyCutAction(): String {
        return "QUARILOR_ACTION_FILE_COPY_CUT"
    }
}
