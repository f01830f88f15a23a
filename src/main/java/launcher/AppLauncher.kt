package launcher

import android.content.Context
import android.content.Intent

object AppLauncher {
    /** Starts the launcher activity of [pkg]; false when it has none. */
    @JvmStatic
    fun launchAppHome(context: Context, pkg: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: return false
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
