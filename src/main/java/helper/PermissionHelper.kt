package helper

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PermissionUtils

/** The storage access the open-any-file page needs to read the file it previews. */
object PermissionHelper {
    private const val TAG = "PermissionHelper"

    /** The code FilePreviewActivity.onRequestPermissionsResult answers. */
    private const val REQUEST_CODE_READ = 1001

    @JvmStatic
    fun hasReadPermission(): Boolean = MyApplication.getAppContext()
        .checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun hasAllFilesAccess(): Boolean = PermissionUtils.hasStoragePermission(MyApplication.getAppContext())

    @JvmStatic
    fun requestPermission(activity: Activity) {
        activity.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_READ)
    }

    /** The preview still starts; a file the page can't read then fails there. */
    @JvmStatic
    fun onPermissionDenied() {
        FileLogger.warn(TAG, "read permission denied")
    }
}
