/*
 * Gives one process-wide handle for setting and clearing scene actions on whichever resource
 * manager ApiSelector.selectByLightOs picks. obtainManager builds it once; both methods then cast
 * the stored manager to the type that matches the selected branch.
 */
package app.compat2

import app.oplus.SceneResourceManager
import com.oplus.orms.OplusResourceManager
import com.oplus.orms.info.OrmsSaParam
import scene.SceneAction

class SceneActionManager private constructor(private val resourceManager: Any?) {

    fun releaseSceneActionOnce(j: Long) {
        ApiSelector.selectByLightOs(
            { (resourceManager as OplusResourceManager).ormsClrSceneAction(j) },
            { (resourceManager as SceneResourceManager).clearScene(j) }
        )
    }

    fun requestSceneAction(scene: String, action: String, duration: Int): Long {
        // The result goes through Number, so either backend's integer type becomes a Long id.
        return (ApiSelector.selectByLightOs(
            { (resourceManager as OplusResourceManager).ormsSetSceneAction(OrmsSaParam(scene, action, duration)) },
            { (resourceManager as SceneResourceManager).setScene(SceneAction(scene, action, duration)) }
        ) as Number).toLong()
    }

    companion object {
        private var instance: SceneActionManager? = null

        /**
         * The clazz argument only matters on the first call; later calls return the cached
         * instance whatever class is passed.
         */
        fun obtainManager(clazz: Class<*>): SceneActionManager {
            if (instance == null) {
                instance = SceneActionManager(
                    ApiSelector.selectByLightOs(
                        { OplusResourceManager.getInstance(clazz) }, { SceneResourceManager.getInstance(clazz) }
                    )
                )
            }
            return instance!!
        }
    }
}
