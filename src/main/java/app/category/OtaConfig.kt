/*
 * Holds app-wide content URIs and paths as a singleton. The package name and file provider
 * authority are read lazily from the application context, so package x.y gives authority
 * x.y.fileprovider. The multi-app storage directory is fixed by API level when the object first
 * loads.
 */
package app.category

import android.net.Uri
import app.compat2.StoragePathCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger

/***
 * 路径配置
 */
object OtaConfig {
    @JvmStatic
    val oppoOtaUri: Uri =
        Uri.parse("content://com.oppo.ota")
    @JvmStatic
    val oplusOtaUri: Uri =
        Uri.parse("content://com.oplus.ota")
    private val packageNameLazy = lazy {
        MyApplication.appContext.packageName
    }
    @JvmStatic
    val packageName: String by packageNameLazy
    private val fileProviderAuthorityLazy = lazy {
        "$packageName.fileprovider"
    }
    @JvmStatic
    val fileProviderAuthority: String by fileProviderAuthorityLazy

    /**
     * API 31+ and API 30 use fixed paths; older versions ask StoragePathCompat and fall back to
     * the API 31 path on null or an exception. It is a var, so callers may overwrite it.
     */
    @JvmField
    var multiAppSdDir: String =
        if (AndroidVersionChecks.isAtLeastApi31()) {
            "/storage/emulated/999"
        } else if (AndroidVersionChecks.isAtLeastApi30()) {
            "/storage/ace-999"
        } else {
            try {
                StoragePathCompat.multiappSdPath ?: "/storage/emulated/999"
            } catch (e: Exception) {
                FileLogger.error("getMultiappSdDirectory error -> ${e.message}")
                "/storage/emulated/999"
            }
        }
}
