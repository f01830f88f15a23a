/*
 * Extension functions that turn a file or bean into a URI, an integer file type, or cache keys.
 * Type detection runs in stages through FileTypeHelper: content detection first, an
 * extension-based retry when that yields 1, then context-aware resolution. The bean variant adds a
 * last fallback to localType.
 */
package filepreview

import android.content.Context
import android.net.Uri
import app.base.BaseFileBean
import com.bumptech.glide.load.Key
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.thumbnail.FileThumbnailSignature
import org.apache.commons.io.FilenameUtils
import java.io.File

/** 获取本地文件 URI：优先使用 [BaseFileBean.getUri]，回退到 path 构建 */
fun BaseFileBean.toUri(): Uri? = uri ?: path?.let { Uri.fromFile(File(it)) }
/**
 * 获取文件类型（Kotlin 扩展）。
 * 委托 [FileTypeHelper.detectFileType] 检测基础类型，无法识别时按扩展名检测，
 * 再委托 [FileTypeHelper.resolveFileType] 得到最终类型。
 */
fun File.getFileType(context: Context): Int {
    val path = absolutePath
    val basicType = FileTypeHelper.detectFileType(path)
    // A result of 1 sends the path to extension-based detection instead; any other value is kept
    // as is.
    val baseType = if (basicType == 1) {
        FileTypeHelper.detectFileTypeByExtension(path)
    } else {
        basicType
    }
    return FileTypeHelper.resolveFileType(context, baseType, path)
}

/**
 * BaseFileBean 类型检测：从 path 推断类型，
 * 无法解析时回退到 localType。
 */
fun BaseFileBean.getBeanFileType(context: Context): Int {
    val detected = FileTypeHelper.detectFileType(path)
    val baseType = if (detected == 1) {
        FileTypeHelper.detectFileTypeByExtension(path)
    } else {
        detected
    }
    val resolved = FileTypeHelper.resolveFileType(context, baseType, path)
    // If resolution still yields 1, the bean's own localType is returned, so the stored type is
    // used only when path-based detection fails.
    return if (resolved == 1) {
        localType
    } else {
        resolved
    }
}

/** 生成缩略图 Glide 缓存签名（path + dateModified + size + salt） */
fun BaseFileBean.thumbnailSignature(salt: String = ""): Key {
    // A null path becomes an empty string; a change in dateModified or size alters the key, so
    // Glide stops reusing a stale thumbnail.
    return FileThumbnailSignature(path ?: "", dateModified, size, salt)
}

/** 判断 localType 是否为特定的压缩格式类型 */
fun BaseFileBean.isCompressedFormat(): Boolean =
    localType == FileTypeHelper.TYPE_PPT || localType == FileTypeHelper.TYPE_PPTX ||
            localType == FileTypeHelper.TYPE_XLS || localType == FileTypeHelper.TYPE_XLSX

/** URI 图标缓存键：URI.hashCode_扩展名 */
fun Uri.uriCacheKey(): String =
    "${hashCode()}_${FilenameUtils.getExtension(toString())}"

/** BaseFileBean 图标缓存键：path.hashCode_扩展名，path 为空时返回 null */
fun BaseFileBean.fileCacheKey(): String? =
    path?.let { "${it.hashCode()}_${FilenameUtils.getExtension(displayName)}" }
