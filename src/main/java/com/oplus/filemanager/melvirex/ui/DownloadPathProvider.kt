/*
 * Supplies the absolute path of the public Downloads directory; used as a lazy initializer.
 */
package com.oplus.filemanager.melvirex.ui

import android.os.Environment

internal object DownloadPathProvider : () -> String {
    override fun invoke(): String {
        return Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .absolutePath
    }
}
