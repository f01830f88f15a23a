package appinfo

import android.content.Context
import android.content.pm.PackageManager

object AppInfoUtils {
    /** Version name of [pkg]; empty when it is not installed. */
    @JvmStatic
    fun getAppVersion(context: Context, pkg: String): String = try {
        context.packageManager.getPackageInfo(pkg, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
