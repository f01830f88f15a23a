/*
 * Maps integer file type codes to icon drawables and builds thumbnail file paths. getFileIcon
 * checks a per-type cache of soft-referenced drawables. On a miss it picks a resource id, from its
 * own range check or from getFileIconResId, then loads and stores it. The cache and the light flag
 * it was filled under are shared object state, and a flag change empties the cache.
 * getThumbnailPath only derives a path string and creates nothing on disk.
 */
package com.velvatra.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.helper.FileTypeHelper
import java.io.File
import java.lang.ref.SoftReference

object FileIconHelper {

    /**
     * Soft references let the garbage collector drop icons under memory pressure; a dropped entry
     * reads as null and is reloaded on the next request.
     */
    @JvmStatic
    private val iconCache = SparseArray<SoftReference<Drawable>>()

    // Flag the cached icons were loaded for; a different flag clears the cache
    private var cachedFlag: Boolean? = null

    /**
     * A load that yields null is still stored, as an empty reference, so that type is tried again
     * on the next call.
     */
    fun getFileIcon(context: Context?, type: Int, light: Boolean = false): Drawable? {
        if (context == null) {
            return null
        }
        // The first call only records the flag; a later call with the other flag, say true after
        // false, clears entries loaded under the old one.
        if (cachedFlag != light) {
            if (cachedFlag != null) {
                clearIconCache()
            }
            cachedFlag = light
        }
        // Null here both when the type was never cached and when its reference was cleared.
        var drawable = iconCache[type]?.get()
        if (drawable == null) {
            // These types also get the visio icon here, unlike in getFileIconResId
            val resId = when (type) {
                in 1879048208..1879048211 -> R.drawable.ic_file_visio
                else -> getFileIconResId(type)
            }
            drawable = ContextCompat.getDrawable(context, resId)
            iconCache.put(type, SoftReference(drawable))
        }
        return drawable
    }

    // Maps a file type to its icon resource
    fun getFileIconResId(type: Int): Int {
        // Branches are tried top to bottom, so a code matching two branches gets the first;
        // unmatched codes get the generic icon.
        return when (type) {
            4 -> R.drawable.ic_file_image
            16 -> R.drawable.ic_file_video
            8 -> R.drawable.ic_file_audio
            2 -> R.drawable.ic_file_folder_icon
            FileTypeHelper.TYPE_PDF -> R.drawable.ic_file_pdf
            32 -> R.drawable.ic_file_theme_icon
            64 -> R.drawable.ic_file_apk
            128, FileTypeHelper.TYPE_ZIP -> R.drawable.ic_file_compress_zip
            256 -> R.drawable.ic_file_html_icon
            512, 5, 6, FileTypeHelper.TYPE_EPUB -> R.drawable.ic_file_txt
            1024 -> R.drawable.ic_file_lrc_icon
            2048, 4096 -> R.drawable.ic_file_vcard_icon
            8192, 16384 -> R.drawable.ic_file_calendar_icon
            FileTypeHelper.TYPE_DOC, FileTypeHelper.TYPE_DOCX -> R.drawable.ic_file_doc
            FileTypeHelper.TYPE_XLS, FileTypeHelper.TYPE_XLSX -> R.drawable.ic_file_excl
            FileTypeHelper.TYPE_PPT, FileTypeHelper.TYPE_PPTX -> R.drawable.ic_file_ppt
            FileTypeHelper.TYPE_JAR -> R.drawable.ic_file_compress_jar
            FileTypeHelper.TYPE_RAR -> R.drawable.ic_file_compress_rar
            FileTypeHelper.TYPE_7Z -> R.drawable.ic_file_compress_7z
            7 -> R.drawable.ic_file_sms_icon
            1879048192 -> R.drawable.ic_file_keynote
            1879048193 -> R.drawable.ic_file_pages
            1879048194 -> R.drawable.ic_file_numbers
            1879048195 -> R.drawable.ic_file_markdown
            1879048196, 1879048197, 1879048198 -> R.drawable.ic_file_dwg
            1879048199 -> R.drawable.ic_file_xmind
            1879048200 -> R.drawable.ic_file_photoshop
            1879048201 -> R.drawable.ic_file_ai
            1879048202, 1879048203, 1879048204, 1879048205,
                1879048206, 1879048207 -> R.drawable.ic_file_visio
            1895825408 -> R.drawable.ic_file_js
            1895825409 -> R.drawable.ic_file_exe
            1895825410 -> R.drawable.ic_file_dmg
            Int.MIN_VALUE -> R.drawable.ic_file_torrent_icon
            FileTypeHelper.TYPE_OFD -> R.drawable.ic_file_ofd
            else -> R.drawable.ic_file_other_icon
        }
    }

    /**
     * Leaves the recorded light flag as it is, so later getFileIcon calls simply refill the cache
     * lazily.
     */
    fun clearIconCache() {
        iconCache.clear()
    }

    fun getThumbnailPath(thumbnailDir: String, path: String, size: Long, modified: Long): String {
        val folder = MyApplication.getContext().getExternalFilesDir(null)?.absolutePath + File.separator + thumbnailDir

        val sb = StringBuffer()
        sb.append(folder)
        sb.append(File.separator)
        // Size and modification time are part of the hashed key, so a changed file gets a new name
        // instead of its old thumbnail.
        val thumbnailFileName = HashUtils.md5Hex(path + "_" + size + "_" + modified)
        sb.append(thumbnailFileName)
        sb.append(".png")

        val thumbnailFilePath = sb.toString()
        FileLogger.debugWithTag("ThumbnailHelper", "generatorThumbnailPath path=$path thumbnail=$thumbnailFilePath")
        return thumbnailFilePath
    }

}
