package scene

import com.oplus.orms.info.OrmsSaParam

/**
 * One scene-action request to the resource manager: the scene, the action within it and how long
 * the boost may last, in milliseconds.
 */
data class SceneAction(val scene: String, val action: String, val duration: Int) {
    fun toParam(): OrmsSaParam = OrmsSaParam(scene, action, duration)
}
