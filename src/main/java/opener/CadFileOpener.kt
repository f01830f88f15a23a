package opener

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper

/**
 * Hands a drawing the web viewer shows over to a CAD app for editing.
 */
class CadFileOpener {

    /**
     * Opens [filePath] in [pkgName]. A file from another app is opened in a new task so that
     * going back returns to that app.
     */
    fun openFile(activity: Activity, filePath: String, fileType: Int, pkgName: String, fromThirdApp: Boolean) {
        val uri = UriHelper.getFileProviderUri(filePath)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, FileTypeHelper.getMimeTypeByType(fileType) ?: "*/*")
            setPackage(pkgName)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            if (fromThirdApp) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            FileLogger.e(TAG, "openFile: no activity of $pkgName for $fileType: ${e.message}")
            ToastUtils.showShortToastText(e.message)
        }
    }

    private companion object {
        const val TAG = "CadFileOpener"
    }
}
