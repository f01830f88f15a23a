// Stand-ins for the ad config that the ROM's config-update service (RUS) pushes
// (CheckRusChangedReceiver, SubPageAdMgr). That service is outside the app; no pushed config means
// ads are not allowed, and a re-check finds nothing new.
package mn

import android.content.Context

object RusConfig {
    /** Ads are allowed only by a pushed config; none is pushed here. */
    @JvmStatic
    fun isAdAllowed(defaultValue: Boolean): Boolean = false
}

class RusChecker(private val context: Context) {
    fun check() {}
}
