/*
 * Answers yes/no questions about a bean's type. Apk, archive and doc checks read the bean's stored
 * localType, while audio, image and video checks use a type inferred from the path and cached per
 * bean. Each instance method delegates to a companion check on a plain int, which returns the
 * match and, only when a tag is given and the check fails, logs an error under that tag.
 */
package filepreview

import android.content.Context
import app.base.BaseFileBean
import app.base.RemoteFileBean
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import java.util.WeakHashMap

/**
 * 文件类型校验工具。
 *
 * 按 localType 或解析后的文件类型进行判断，解析结果按 BaseFileBean 缓存。
 */
class FileTypeChecker(context: Context) {

    /**
     * The application context is kept, so the checker holds no reference to an activity passed in.
     */
    private val appContext = context.applicationContext
    /**
     * Weak keys let a cached type disappear once its bean is no longer referenced elsewhere;
     * lookups follow the bean's equals and hashCode.
     */
    private val typeCache = WeakHashMap<BaseFileBean, Int>()

    fun getFileType(fileBean: BaseFileBean): Int = resolveFileType(fileBean)

    /** 解析 BaseFileBean 的真实文件类型，优先读取缓存，未命中时推断并写入缓存 */
    private fun resolveFileType(fileBean: BaseFileBean): Int =
        typeCache.getOrPut(fileBean) { fileBean.getBeanFileType(appContext) }

    fun isApkFile(fileBean: BaseFileBean, tag: String? = null): Boolean =
        isApkType(fileBean.localType, tag)

    fun isArchiveFile(fileBean: BaseFileBean, tag: String? = null): Boolean =
        isArchiveType(fileBean.localType, tag)

    fun isAudioFile(fileBean: BaseFileBean, tag: String? = null): Boolean =
        isAudioType(resolveFileType(fileBean), tag)

    fun isDocFile(fileBean: BaseFileBean, tag: String? = null): Boolean =
        isDocType(fileBean.localType, tag)

    fun isImageFile(fileBean: BaseFileBean, tag: String? = null): Boolean =
        isImageType(resolveFileType(fileBean), tag)

    /** 判断文件是否远程类型：仅检查 fileBean 是否为 RemoteFileBean 实例 */
    fun isRemoteFile(fileBean: BaseFileBean, tag: String? = null): Boolean {
        // Unlike the other checks, this one logs whenever a tag is given, whether or not the
        // result is true.
        tag?.let { FileLogger.errorWithTag(it, "isRemoteFileType: type ${fileBean.localType}") }
        return fileBean is RemoteFileBean
    }

    fun isVideoFile(fileBean: BaseFileBean, tag: String? = null): Boolean =
        isVideoType(resolveFileType(fileBean), tag)

    companion object {
        fun isApkType(type: Int, tag: String? = null): Boolean {
            // Only the exact value 64 passes; the tag never changes the result, it only decides
            // whether a miss is logged.
            return if (64 == type) {
                true
            } else {
                tag?.let { FileLogger.errorWithTag(it, "isApkFileType: not application type $type") }
                false
            }
        }

        fun isArchiveType(type: Int, tag: String? = null): Boolean {
            return if (type == 128) {
                true
            } else {
                tag?.let { FileLogger.errorWithTag(it, "isArchiveFileType: not archive type $type") }
                false
            }
        }

        fun isAudioType(type: Int, tag: String? = null): Boolean {
            // Audio and doc membership is decided by FileTypeHelper, so these checks may accept
            // several values, while the other companion checks compare against a single literal.
            return if (FileTypeHelper.isAudioType(type)) {
                true
            } else {
                tag?.let { FileLogger.errorWithTag(it, "isAudioFileType: not audio type $type") }
                false
            }
        }

        fun isDocType(type: Int, tag: String? = null): Boolean {
            return if (FileTypeHelper.isDocType(type)) {
                true
            } else {
                tag?.let { FileLogger.errorWithTag(it, "isDocType: not doc type $type") }
                false
            }
        }

        fun isImageType(type: Int, tag: String? = null): Boolean {
            return if (4 == type) {
                true
            } else {
                tag?.let { FileLogger.errorWithTag(it, "isImageFileType: not image type $type") }
                false
            }
        }

        fun isVideoType(type: Int, tag: String? = null): Boolean {
            return if (16 == type) {
                true
            } else {
                tag?.let { FileLogger.errorWithTag(it, "isVideoFileType: not video type $type") }
                false
            }
        }
    }
}
