/*
 * Turns paths and file beans into URI strings and display text, and reads file bytes, including
 * the app's own APK. For display text, path types show the path, storage types ask StorageHelper,
 * and every other type gives an empty string.
 */
package app.file.content

import app.base.BaseFileBean
import app.thumbnail.StorageHelper
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import data.PathFileWrapper
import java.io.File

/**
 * 文件内容读取帮助类
 */
object FileContentHelper {

    fun getUriStringForPath(path: String, browserTypeId: Int): String {
        // Wraps the raw path in a bean so the bean-based URI lookup is reused.
        val file = PathFileWrapper(path)
        return getUriString(file, browserTypeId)
    }

    fun getUriString(file: BaseFileBean, browserTypeId: Int): String {
        return UriHelper.getFileUri(file, null, browserTypeId).toString()
    }

    fun getDisplayText(file: BaseFileBean): String {
        if (FileTypeHelper.isPathType(file.localType)) {
            return file.path ?: ""
        }
        if (FileTypeHelper.isStorageType(file.localType)) {
            return StorageHelper.getStoragePath(file)
        }
        return ""
    }

    val ownApkPath: String
        get() {
            val context = MyApplication.getContext()
            return StorageHelper.getApkPath(context, context.packageName)
        }

    fun readOwnApkBytes(): ByteArray {
        return readBytes(File(ownApkPath))
    }

    fun readBytes(file: File): ByteArray {
        // Loads the whole file into memory at once; a missing or unreadable file throws rather
        // than returning an empty array.
        return file.readBytes()
    }
}
