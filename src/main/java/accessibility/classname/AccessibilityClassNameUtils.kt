/*
 * Overrides how a view describes itself to accessibility services, keeping the default node
 * information but reporting the given class name.
 */
package accessibility.classname

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

object AccessibilityClassNameUtils {
    @JvmStatic
    fun setAccessibilityClassName(view: View, classType: String) {
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                // The default setup runs first, so only the class name changes.
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = classType
            }
        }
    }
}
