/*
 * FileProvider subclass whose getContentUri forwards to getUriForFile, turning a file and an
 * authority string into a shareable content Uri.
 */
package com.oplus.filemanager.remotedevice.provider

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider

class ThumbnailProvider : FileProvider() {

    companion object {
        fun getContentUri(context: Context, string: String, file: java.io.File): Uri {
            return getUriForFile(context, string, file)
        }
    }
}
