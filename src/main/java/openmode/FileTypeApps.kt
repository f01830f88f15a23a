package openmode

import android.content.Intent
import android.net.Uri
import com.oplus.openanyfile.bean.AppInfo
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper

/**
 * The installed apps that can open a file type.
 */
object FileTypeApps {

    /**
     * Every installed app with a viewer for files ending in [extension] (".dwg"), once per package.
     */
    @JvmStatic
    fun getApps(extension: String): List<AppInfo> {
        val packageManager = MyApplication.getAppContext().packageManager
        val mimeType = FileTypeHelper.getMimeTypeByExtension(extension) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("file:///file$extension"), mimeType)
        return packageManager.queryIntentActivities(intent, 0)
            .distinctBy { it.activityInfo.packageName }
            .map {
                AppInfo(
                    appName = it.loadLabel(packageManager).toString(),
                    appIcon = it.loadIcon(packageManager),
                    pkgName = it.activityInfo.packageName,
                    fileFormat = extension,
                    showType = AppInfo.TYPE_INSTALLED
                )
            }
    }
}
