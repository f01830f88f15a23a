/*
 * Serves card thumbnail files read-only through a FileProvider. openFile rewrites the
 * /root/data/data/ prefix in the URI path to /data/user/0/ and resolves the result to a canonical
 * path. It opens the file only if it lies inside filesDir/recent_card_widget. Any other path, or a
 * file that cannot be found, is logged and yields null.
 */
package com.oplus.filemanager.cardwidget.provider

import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import com.velvatra.common.utils.Logger2
import java.io.File
import java.io.FileNotFoundException

class RecentCardImageFileProvider : FileProvider() {
    override fun onCreate(): Boolean {
        return false
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        var path = uri.path
        // Only exact-case matches are swapped; for example
        // /root/data/data/pkg/files/recent_card_widget/a.png becomes
        // /data/user/0/pkg/files/recent_card_widget/a.png.
        path = path?.replace(ROOT_DATA_DATA, DATA_USER_0, false)
        Logger2.v(TAG, "openFile uri.path=${uri.path}, path=$path")
        var file: File? = null
        path?.let {
            file = File(it)
        }
        var parcelFileDescriptor: ParcelFileDescriptor? = null
        try {
            // Only the card thumbnails (files/recent_card_widget) are handed out.
            if (file?.canonicalPath?.startsWith(File(context?.filesDir, THUMBNAIL_DIR).canonicalPath + File.separator) != true) {
                // Canonical paths resolve ".." and symlinks before the check. The appended
                // separator keeps the directory itself, or a sibling such as recent_card_widget2,
                // from matching. A null URI path also lands here.
                throw FileNotFoundException("$path is outside $THUMBNAIL_DIR")
            }
            // open file with mode read-only
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        } catch (e: FileNotFoundException) {
            // Both rejected and unopenable paths end here, so the caller gets null rather than an
            // exception.
            Logger2.e(TAG, "Error finding $e, path=$path")
        }
        return parcelFileDescriptor
    }

    companion object {
        private const val TAG = "ImageFileProvider"
        const val AUTHORITY = "com.oplus.filemanager.recent.cardwidget.image"
        const val ROOT_DATA_DATA = "/root/data/data/"
        const val DATA_USER_0 = "/data/user/0/"
        const val THUMBNAIL_DIR = "recent_card_widget"
    }
}
