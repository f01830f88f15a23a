package viewmodel

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import com.oplus.openanyfile.bean.AppInfo
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.PreferencesUtils

/**
 * The open-any-file page's state: which CAD app it hands drawings to.
 */
class FileOpenViewModel : ViewModel() {

    /**
     * The CAD app chosen in the open-mode settings, when it is still installed; null lets the
     * page use its default app.
     */
    fun getRecommendApp(): AppInfo? {
        val pkgName = PreferencesUtils.getString(PREF_RECOMMEND_SAVE, OPEN_AUTOCAD_NAME, null)
        if (pkgName.isNullOrEmpty() || pkgName == PACKAGE_NAME_NONE || pkgName == PACKAGE_NAME_ASK) {
            return null
        }
        val packageManager = MyApplication.getAppContext().packageManager
        return try {
            val info = packageManager.getApplicationInfo(pkgName, 0)
            AppInfo(
                appName = packageManager.getApplicationLabel(info).toString(),
                pkgName = pkgName,
                showType = AppInfo.TYPE_INSTALLED
            )
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    private companion object {
        // The keys the open-mode settings page stores the chosen app under.
        const val PREF_RECOMMEND_SAVE = "recommend_save"
        const val OPEN_AUTOCAD_NAME = "autocad_name"
        const val PACKAGE_NAME_NONE = "none"
        const val PACKAGE_NAME_ASK = "ask"
    }
}
