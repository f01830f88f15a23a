package accessibility.selector

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

/** Facts about the device and its apps that scripts are matched against. */
object UiDevice {
    /** The installed version code of [packageName], or null when it is not installed. */
    fun getAppVersionCode(context: Context, packageName: String): Long? {
        return try {
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
