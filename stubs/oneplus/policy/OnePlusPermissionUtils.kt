/*
 * Stand-in for the OnePlus system's privacy-policy helper (package oneplus.policy; no registry
 * serves it). That system's own policy page is absent here, so openPrivacyPolicy opens nothing and
 * says so, and the caller shows the app's own statement page.
 */
package oneplus.policy

import android.app.Activity

object OnePlusPermissionUtils {
    @JvmStatic
    fun openPrivacyPolicy(activity: Activity): Boolean = false
}
