package thirdapp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.velvatra.common.utils.FileLogger

/**
 * The third-party app (CAD viewer) the open-any-file page hands a file to: the permission to
 * install it, and what happens when the user declines to open it once installed.
 */
object ThirdAppHelper {
    private const val TAG = "ThirdAppHelper"

    /** Whether this app may install packages (needed to install the third-party app). */
    @JvmStatic
    fun hasInstallPermission(context: Context): Boolean = context.packageManager.canRequestPackageInstalls()

    /** Opens the system page where the user lets this app install packages. */
    @JvmStatic
    fun requestInstallPermission(activity: Activity) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            FileLogger.e(TAG, "requestInstallPermission: ${e.message}")
        }
    }

    /** The user did not open the just-installed [pkgName]: the file stays in the viewer. */
    @JvmStatic
    fun onOpenDialogCanceled(pkgName: String) {
        FileLogger.d(TAG, "onOpenDialogCanceled: $pkgName")
    }
}
