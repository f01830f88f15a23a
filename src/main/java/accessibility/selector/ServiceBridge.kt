/*
 * Holds the current AccessibilityService for the selectors.
 */
package accessibility.selector

import android.accessibilityservice.AccessibilityService

/**
 * AccessibilityService 与节点查询组件的粘合层。
 */
class ServiceBridge {
    @Volatile
    @set:Synchronized
    var service: AccessibilityService? = null

    @Synchronized
    fun clearService(service: AccessibilityService) {
        // Only the instance currently held is cleared, so a stale service cannot drop a newer one.
        if (this.service == service) {
            this.service = null
        }
    }
}
