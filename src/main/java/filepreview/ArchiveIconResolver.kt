/*
 * Picks an icon resource id for an archive bean: the type inferred from its display name selects a
 * per-type icon when it is in the set, and anything else gets the ZIP icon.
 */
package filepreview

import app.base.BaseFileBean
import com.velvatra.common.DrawableResources
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileIconHelper

/**
 * 压缩包格式图标解析器。
 *
 * 根据从文件名推断的具体类型映射到对应的格式图标，
 * 未命中已知格式时回退到通用压缩包 ZIP 图标。
 */
object ArchiveIconResolver {

    // 有专属格式图标的压缩包类型值
    private val archiveTypes = setOf(
        FileTypeHelper.TYPE_JAR,
        FileTypeHelper.TYPE_RAR,
        FileTypeHelper.TYPE_7Z,
        128
    )

    @JvmStatic
    fun getArchiveIcon(archiveFile: BaseFileBean): Int {
        // Only the display name is consulted; path and localType play no part here.
        val detectedType = FileTypeHelper.getTypeFromName(archiveFile.displayName)
        return if (detectedType in archiveTypes) {
            FileIconHelper.getFileIconResId(detectedType)
        } else {
            DrawableResources.ic_file_compress_zip
        }
    }
}
