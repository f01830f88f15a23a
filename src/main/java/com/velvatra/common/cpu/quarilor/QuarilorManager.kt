/*
 * Quarilor counterpart of OrmsManager: a lazy singleton that requests a storage scene from
 * OsenseResClient, keeps the latest returned id and clears it on release. Unlike the Orms version,
 * it catches only Resources.NotFoundException, plus ExceptionInInitializerError in setSceneAction.
 * Any other exception from the client propagates to the caller.
 */
package com.velvatra.common.cpu.quarilor

import android.content.res.Resources
import com.velvatra.common.cpu.PerformanceInterface
import com.velvatra.common.utils.Logger
import com.oplus.osense.OsenseResClient
import com.oplus.osense.info.OsenseSaRequest

private const val TAG = "QuarilorManager"

class QuarilorManager private constructor() : PerformanceInterface {

    companion object {
        private val INSTANCE = lazy {
            QuarilorManager()
        }

        fun getInstance() = INSTANCE.value
    }

    /**
     * -1 marks no active scene; release passes the id to innerRelase, which ignores ids at or
     * below -1, then resets it.
     */
    private var lastSceneId = -1L
    private val mQuarilorManager = lazy {
        // A NotFoundException here is cached as a null client, which turns later requests and
        // releases into no-ops.
        try {
            OsenseResClient.get(QuarilorManager::class.java)
        } catch (e: Resources.NotFoundException) {
            Logger.warn(TAG, "quarilorManager INIT error: $e")
            null
        }
    }

    override fun setSceneAction(action: String, timeout: Int) {
        Logger.debug(TAG, "setSceneAction")
        var sceneId = -1L
        try {
            getQuarilorClient()?.run {
                sceneId =
                    quarilorSetSceneAction(
                        OsenseSaRequest(
                            "QUARILOR_SYSTEM_SCENE_STORAGE",
                            action, timeout
                        )
                    )
            }
        } catch (e: Resources.NotFoundException) {
            Logger.warn(TAG, "setSceneAction error: $e")
        } catch (e: ExceptionInInitializerError) {
            Logger.warn(TAG, "setSceneAction error: $e")
        }
        // Stored even when the request failed or the client is null, so any earlier id is replaced
        // with -1.
        lastSceneId = sceneId
    }

    override fun release() {
        innerRelase(lastSceneId)
        lastSceneId = -1L
    }

    private fun innerRelase(sceneId: Long) {
        Logger.debug(TAG, "innerRelase")
        if (sceneId > -1L) {
            try {
                getQuarilorClient()?.run {
                    quarilorClrSceneAction(sceneId)
                }
            } catch (e: Resources.NotFoundException) {
                Logger.warn(TAG, "innerRelase error: $e")
            }
        }
    }

    override fun getCopyCutAction() = "QUARILOR_ACTION_FILE_COPY_CUT"

    override fun getZipUnzipAction() = "QUARILOR_ACTION_FILE_ZIP_UNZIP"

    private fun getQuarilorClient() = mQuarilorManager.value
}
