/*
 * Looks up one app's label and icon by scanning every row the provider returns and matching
 * package_name, rather than filtering in the query.
 */
package app.evsatix

import android.content.Context
import com.velvatra.common.utils.FileLogger

class EvsaTixProvider(private val context: Context) {
    fun queryAppInfo(packageName: String): EvsaTixInfo? {
        FileLogger.debugWithTag("EvsaTixProviderController", "queryAppInfo -> packageName = $packageName")
        val cursor = context.contentResolver.query(
            EvsaTixIntents.buildProviderUri(),
            null,
            null,
            null
        ) ?: return null

        // use closes the cursor on every exit, including the early return from inside the loop.
        // getColumnIndexOrThrow throws if any of the three columns is missing.
        return cursor.use {
            val appInfo = EvsaTixInfo(packageName)
            val packageNameIndex = it.getColumnIndexOrThrow("package_name")
            val labelIndex = it.getColumnIndexOrThrow("label")
            val iconIndex = it.getColumnIndexOrThrow("icon")
            while (it.moveToNext()) {
                val rowPackageName = if (it.isNull(packageNameIndex)) null else it.getString(packageNameIndex)
                // Rows with a null package name never match; the first matching row wins.
                if (rowPackageName?.takeIf { value -> value == packageName } != null) {
                    appInfo.label = it.getString(labelIndex)
                    appInfo.icon = if (it.isNull(iconIndex)) null else it.getBlob(iconIndex)
                    return appInfo
                }
            }
            null
        }
    }

    companion object {
    }
}
