/*
 * Reads values declared for this app and other installed packages through PackageManager: a
 * meta-data value from this app's own manifest as a string, and a package's version code.
 */
package app.metadata

import android.content.Context
import android.content.pm.PackageManager

object AppMetaData {

    @JvmStatic
    fun getMetaData(context: Context, key: String): String {
        val mApplicationInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        val value = mApplicationInfo.metaData?.get(key)
        return value?.toString() ?: ""
    }

    @JvmStatic
    fun getVersionCode(context: Context, pkgName: String): Int {
        return try {
            val info = context.packageManager.getPackageInfo(pkgName, 0)
            info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }
    }
}
