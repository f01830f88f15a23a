/*
 * Makes a FileProvider content URI for a file and grants read and persistable URI permission on it
 * to each listed package.
 */
package app.fileutil

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

fun createShareUri(context: Context, file: File, packageNames: Array<String>): Uri {
    // The authority is the app's package name.
    val uri = FileProvider.getUriForFile(context, context.packageName, file)
    for (shareApp in packageNames) {
        context.grantUriPermission(
            shareApp,
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        )
    }
    return uri
}
