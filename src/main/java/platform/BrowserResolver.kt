package platform

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object BrowserResolver {
    /** Package of the app that opens web links by default; empty when none does. */
    @JvmStatic
    fun resolveBrowserName(context: Context): String {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        val info = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return info?.activityInfo?.packageName ?: ""
    }
}
