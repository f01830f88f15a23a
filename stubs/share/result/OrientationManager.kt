/*
 * Stand-in for the widget library's screen-orientation manager (its shortened package; no registry
 * serves it). On the phone it follows the device's own rotation policy for large and folding
 * screens; this host has no such policy, so it answers as a phone without the feature: not
 * supported, and the orientation the activity was given.
 */
package share.result

import android.app.Activity
import android.content.pm.ActivityInfo
import java.util.concurrent.CopyOnWriteArrayList

object OrientationManager {
    interface OrientationListener {
        fun onOrientationChanged(orientation: Int)
    }

    private val listeners = CopyOnWriteArrayList<OrientationListener>()
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    fun init(activity: Activity) {
        orientation = activity.requestedOrientation
    }

    fun isSupported(): Boolean = false

    fun getOrientation(): Int = orientation

    fun addListener(listener: OrientationListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: OrientationListener) {
        listeners.remove(listener)
    }
}
