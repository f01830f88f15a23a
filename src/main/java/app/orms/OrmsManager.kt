/*
 * Wraps a lazily obtained SceneActionManager in a process-wide singleton implementing PerfActions,
 * so callers can request a storage scene action for zip/unzip or copy/cut and release it later.
 * setSceneAction keeps the returned id in sceneActionId, and release passes that id to
 * releaseAction and then resets it to -1. Only the most recent id is held, so each setSceneAction
 * should be paired with a release. Exceptions from obtaining or calling the manager are logged and
 * swallowed.
 */
package app.orms

import app.compat2.SceneActionManager
import app.perf.PerfActions
import com.velvatra.common.utils.FileLogger

class OrmsManager private constructor() : PerfActions {
    private var sceneActionId: Long = -1L
      /**
       * The lazy value is computed once, so if obtainManager throws, the property stays null and
       * every later request or release is a no-op.
       */
      val mOrmsManager: SceneActionManager? by lazy {
        try {
            SceneActionManager.obtainManager(OrmsManager::class.java)
        } catch (ex: Exception) {
            FileLogger.w("OrmsManager", "mOrmsManager INIT error: $ex")
            null
        }
    }


    companion object {
        private val mOrmsManagerImplInstance by lazy {
            OrmsManager()
        }

        fun getInstance(): OrmsManager {
            return mOrmsManagerImplInstance
        }
    }

    override fun getZipUnzipAction(): String = "ORMS_ACTION_FILE_ZIP_UNZIP"

    override fun getCopyCutAction(): String = "ORMS_ACTION_FILE_COPY_CUT"

    override fun setSceneAction(action: String, priority: Int) {
        FileLogger.d("OrmsManager", "setSceneAction")
        val sceneId =
            try {
                mOrmsManager?.requestSceneAction("ORMS_SYSTEM_SCENE_STORAGE", action, priority)
            } catch (ex: Exception) {
                FileLogger.w("OrmsManager","setSceneAction error: $ex")
                null
            } ?: -1L
        sceneActionId = sceneId
    }

    override fun release() {
        releaseAction(sceneActionId)
        sceneActionId = -1
    }

    fun releaseAction(actionId: Long) {
        FileLogger.d("OrmsManager", "innerRelase")
        // Negative ids are skipped, so releasing after a failed request does nothing.
        if (actionId > -1) {
            try {
                mOrmsManager?.releaseSceneActionOnce(actionId)
            } catch (exception: Exception) {
                FileLogger.w("OrmsManager","innerRelase error: $exception")
            }
        }
    }
}
