/*
 * Orms implementation of PerformanceInterface, kept as a lazy singleton. setSceneAction requests a
 * storage scene and remembers the returned id. release clears that id and resets it to -1, so each
 * release undoes only the latest scene. Failures are logged, not thrown.
 */
package com.velvatra.common.cpu.orms

import com.velvatra.common.cpu.PerformanceInterface
import com.velvatra.common.utils.Logger
import com.oplus.orms.OplusResourceManager
import com.oplus.orms.info.OrmsSaParam

private const val TAG = "OrmsManager"

class OrmsManager private constructor() : PerformanceInterface {

    companion object {
        private val INSTANCE = lazy { OrmsManager() }

        fun getInstance() = INSTANCE.value
    }

    /**
     * -1 means no active scene; innerRelase skips any id not above -1.
     */
    private var lastSceneId = -1L
    private val mOrmsManager = lazy {
        // If construction throws, the lazy caches null, and later calls become no-ops through the
        // safe call.
        try {
            OplusResourceManager.getInstance(OrmsManager::class.java)
        } catch (e: Exception) {
            Logger.warn(TAG, "mOrmsManager INIT error: $e")
            null
        }
    }

    override fun setSceneAction(action: String, timeout: Int) {
        Logger.debug(TAG, "setSceneAction")
        var sceneId = -1L
        try {
            getResourceManager()?.run {
                sceneId = this.ormsSetSceneAction(
                    OrmsSaParam(
                        "ORMS_SYSTEM_SCENE_STORAGE",
                        action, timeout
                    )
                )
            }
        } catch (e: Exception) {
            Logger.warn(TAG, "setSceneAction error: $e")
        }
        // Assigned even on failure, so a failed request replaces the previous id with -1 and that
        // earlier scene is no longer released.
        lastSceneId = sceneId
    }

    override fun release() {
        innerRelase(lastSceneId)
        lastSceneId = -1
    }

    private fun innerRelase(sceneId: Long) {
        Logger.debug(TAG, "innerRelase")
        if (sceneId > -1L) {
            try {
                getResourceManager()?.run {
                    this.ormsClrSceneAction(sceneId)
                }
            } catch (e: Exception) {
                Logger.warn(TAG, "innerRelase error: $e")
            }
        }
    }

    override fun getCopyCutAction() = "ORMS_ACTION_FILE_COPY_CUT"


    override fun getZipUnzipAction() = "ORMS_ACTION_FILE_ZIP_UNZIP"

    private fun getResourceManager() = mOrmsManager.value
}
