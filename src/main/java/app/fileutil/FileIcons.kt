/*
 * Turns numeric file type codes into drawable names and resource ids for file list rows.
 * getIconForPath classifies a path through FileTypeHelper and maps its code with getIconDrawable,
 * while getIconResId maps a code with getIconForType and resolves that name through ICON_MAP.
 * getItemBackground picks a row background the same way. toFileItem packs a RecentFileEntity, its
 * icon name and its background name into a TransferProgress. Each lookup is a when over the code
 * where the first matching branch wins and unmatched codes fall back to a generic name.
 */
package app.fileutil

import app.result.RecentFileEntity
import app.transfer.TransferProgress
import com.velvatra.common.DrawableResources
import com.velvatra.common.helper.FileTypeHelper

/**
 * Resolves the names produced by getIconForType to compiled resource ids. getIconResId is its only
 * reader in this file, so a name added to the when tables needs a matching key here, or it falls
 * back to the generic icon.
 */
val ICON_MAP = linkedMapOf(
    "@drawable/ic_file_image" to com.velvatra.common.DrawableResources.ic_file_image,
    "@drawable/ic_file_video" to com.velvatra.common.DrawableResources.ic_file_video,
    "@drawable/ic_file_audio" to com.velvatra.common.DrawableResources.ic_file_audio,
    "@drawable/ic_file_doc" to com.velvatra.common.DrawableResources.ic_file_doc,
    "@drawable/ic_file_excl" to com.velvatra.common.DrawableResources.ic_file_excl,
    "@drawable/ic_file_ppt" to com.velvatra.common.DrawableResources.ic_file_ppt,
    "@drawable/ic_file_pdf" to com.velvatra.common.DrawableResources.ic_file_pdf,
    "@drawable/ic_file_ofd" to com.velvatra.common.DrawableResources.ic_file_ofd,
    "@drawable/ic_file_txt" to com.velvatra.common.DrawableResources.ic_file_txt,
    "@drawable/ic_file_apk" to com.velvatra.common.DrawableResources.ic_file_apk,
    "@drawable/ic_file_compress_7z" to com.velvatra.common.DrawableResources.ic_file_compress_7z,
    "@drawable/ic_file_compress_rar" to com.velvatra.common.DrawableResources.ic_file_compress_rar,
    "@drawable/ic_file_compress_zip" to com.velvatra.common.DrawableResources.ic_file_compress_zip,
    "@drawable/ic_file_compress_jar" to com.velvatra.common.DrawableResources.ic_file_compress_jar,
    "@drawable/ic_file_calendar_icon" to com.velvatra.common.DrawableResources.ic_file_calendar_icon,
    "@drawable/ic_file_other_icon" to com.velvatra.common.DrawableResources.ic_file_other_icon,
    "@drawable/ic_file_vcard_icon" to com.velvatra.common.DrawableResources.ic_file_vcard_icon,
    "@drawable/ic_file_theme_icon" to com.velvatra.common.DrawableResources.ic_file_theme_icon,
    "@drawable/ic_file_txt" to com.velvatra.common.DrawableResources.ic_file_txt,
    "@drawable/ic_file_html_icon" to com.velvatra.common.DrawableResources.ic_file_html_icon,
    "@drawable/ic_file_lrc_icon" to com.velvatra.common.DrawableResources.ic_file_lrc_icon,
    "@drawable/ic_file_sms_icon" to com.velvatra.common.DrawableResources.ic_file_sms_icon,
    "@drawable/ic_file_folder_icon" to com.velvatra.common.DrawableResources.ic_file_folder_icon,
    "@drawable/ic_file_markdown" to com.velvatra.common.DrawableResources.ic_file_markdown,
    "@drawable/ic_file_dwg" to com.velvatra.common.DrawableResources.ic_file_dwg,
    "@drawable/ic_file_pages" to com.velvatra.common.DrawableResources.ic_file_pages,
    "@drawable/ic_file_keynote" to com.velvatra.common.DrawableResources.ic_file_keynote,
    "@drawable/ic_file_numbers" to com.velvatra.common.DrawableResources.ic_file_numbers,
    "@drawable/ic_file_xmind" to com.velvatra.common.DrawableResources.ic_file_xmind,
    "@drawable/ic_file_photoshop" to com.velvatra.common.DrawableResources.ic_file_photoshop,
    "@drawable/ic_file_ai" to com.velvatra.common.DrawableResources.ic_file_ai,
    "@drawable/ic_file_visio" to com.velvatra.common.DrawableResources.ic_file_visio,
    "@drawable/ic_file_js" to com.velvatra.common.DrawableResources.ic_file_js,
    "@drawable/ic_file_exe" to com.velvatra.common.DrawableResources.ic_file_exe,
    "@drawable/ic_file_dmg" to com.velvatra.common.DrawableResources.ic_file_dmg
)

// The numbers below are file type codes as returned by FileTypeHelper
fun getItemBackground(type: Int): String {
    // The literal codes are tested before the FileTypeHelper constants, so if a constant shared a
    // value with one of them, the literal branch would decide. For example, code 5 or 6 returns
    // the ebook background, and TYPE_EPUB reaches the same one further down.
    return when (type) {
        4 -> "@drawable/pic_item_bg"
        5, 6 -> "@drawable/ebook_item_bg"
        7 -> "@drawable/sms_item_bg"
        8 -> "@drawable/audio_item_bg"
        16 -> "@drawable/video_item_bg"
        32 -> "@drawable/theme_item_bg"
        64 -> "@drawable/apk_item_bg"
        256 -> "@drawable/html_item_bg"
        512 -> "@drawable/txt_item_bg"
        1024 -> "@drawable/lyric_item_bg"
        2048, 4096 -> "@drawable/contact_item_bg"
        8192, 16384 -> "@drawable/calendar_item_bg"
        FileTypeHelper.TYPE_DOC, FileTypeHelper.TYPE_DOCX -> "@drawable/doc_item_bg"
        FileTypeHelper.TYPE_EPUB -> "@drawable/ebook_item_bg"
        FileTypeHelper.TYPE_XLS, FileTypeHelper.TYPE_XLSX -> "@drawable/xls_item_bg"
        FileTypeHelper.TYPE_PPT, FileTypeHelper.TYPE_PPTX -> "@drawable/ppt_item_bg"
        // All four archive types share one background, although getIconForType gives each its own
        // icon.
        FileTypeHelper.TYPE_ZIP, FileTypeHelper.TYPE_JAR, FileTypeHelper.TYPE_RAR, FileTypeHelper.TYPE_7Z -> "@drawable/archive_item_bg"
        FileTypeHelper.TYPE_PDF, FileTypeHelper.TYPE_OFD -> "@drawable/pdf_item_bg"
        else -> "@drawable/unknown_item_bg"
    }
}

/**
 * Returns a drawable name, not a resource id. The code comes from FileTypeHelper.getTypeByPath and
 * is mapped by getIconDrawable rather than getIconForType.
 */
fun getIconForPath(path: String): String {
    return getIconDrawable(FileTypeHelper.getTypeByPath(path))
}

fun getOverlayForPaths(paths: List<String>): String {
    // One path shows that file's own icon and exactly two get the fixed double overlay. Every
    // other count, including an empty list, falls to the many-file overlay; for example, three
    // paths give ic_many_file_overlap.
    return when (paths.size) {
        1 -> getIconForPath(paths[0])
        2 -> "@drawable/ic_double_file_overlap"
        else -> "@drawable/ic_many_file_overlap"
    }
}

/**
 * Holds the same branches as getIconDrawable. getIconResId and toFileItem read this table and
 * getIconForPath reads the other, so an edit to one must be copied to the other to keep icons
 * consistent.
 */
fun getIconForType(type: Int): String {
    // Ranges are inclusive: 1879048196 through 1879048198 all give the dwg icon, and the ten codes
    // 1879048202 through 1879048211 all give the visio icon.
    return when (type) {
        64 -> "@drawable/ic_file_apk"
        1895825409 -> "@drawable/ic_file_exe"
        1895825410 -> "@drawable/ic_file_dmg"
        FileTypeHelper.TYPE_JAR -> "@drawable/ic_file_compress_jar"
        FileTypeHelper.TYPE_ZIP -> "@drawable/ic_file_compress_zip"
        FileTypeHelper.TYPE_RAR -> "@drawable/ic_file_compress_rar"
        FileTypeHelper.TYPE_7Z -> "@drawable/ic_file_compress_7z"
        1879048192 -> "@drawable/ic_file_keynote"
        1879048193 -> "@drawable/ic_file_pages"
        1879048194 -> "@drawable/ic_file_numbers"
        1879048195 -> "@drawable/ic_file_markdown"
        in 1879048196..1879048198 -> "@drawable/ic_file_dwg"
        1879048199 -> "@drawable/ic_file_xmind"
        1879048200 -> "@drawable/ic_file_photoshop"
        1879048201 -> "@drawable/ic_file_ai"
        in 1879048202..1879048211 -> "@drawable/ic_file_visio"
        1895825408 -> "@drawable/ic_file_js"
        256 -> "@drawable/ic_file_html_icon"
        // EPUB uses the text icon, as do codes 5, 6 and 512 below.
        FileTypeHelper.TYPE_EPUB -> "@drawable/ic_file_txt"
        FileTypeHelper.TYPE_DOC, FileTypeHelper.TYPE_DOCX -> "@drawable/ic_file_doc"
        FileTypeHelper.TYPE_XLS, FileTypeHelper.TYPE_XLSX -> "@drawable/ic_file_excl"
        FileTypeHelper.TYPE_PPT, FileTypeHelper.TYPE_PPTX -> "@drawable/ic_file_ppt"
        FileTypeHelper.TYPE_PDF -> "@drawable/ic_file_pdf"
        FileTypeHelper.TYPE_OFD -> "@drawable/ic_file_ofd"
        5, 6, 512 -> "@drawable/ic_file_txt"
        16 -> "@drawable/ic_file_video"
        8 -> "@drawable/ic_file_audio"
        32 -> "@drawable/ic_file_theme_icon"
        1024 -> "@drawable/ic_file_lrc_icon"
        4 -> "@drawable/ic_file_image"
        2 -> "@drawable/ic_file_folder_icon"
        2048, 4096 -> "@drawable/ic_file_vcard_icon"
        8192, 16384 -> "@drawable/ic_file_calendar_icon"
        7 -> "@drawable/ic_file_sms_icon"
        else -> "@drawable/ic_file_other_icon"
    }
}
/**
 * Same table as getIconForType, reached through getIconForPath; unmatched codes return
 * ic_file_other_icon.
 */
fun getIconDrawable(type: Int): String {
    return when (type) {
        64 -> "@drawable/ic_file_apk"
        1895825409 -> "@drawable/ic_file_exe"
        1895825410 -> "@drawable/ic_file_dmg"
        FileTypeHelper.TYPE_JAR -> "@drawable/ic_file_compress_jar"
        FileTypeHelper.TYPE_ZIP -> "@drawable/ic_file_compress_zip"
        FileTypeHelper.TYPE_RAR -> "@drawable/ic_file_compress_rar"
        FileTypeHelper.TYPE_7Z -> "@drawable/ic_file_compress_7z"
        1879048192 -> "@drawable/ic_file_keynote"
        1879048193 -> "@drawable/ic_file_pages"
        1879048194 -> "@drawable/ic_file_numbers"
        1879048195 -> "@drawable/ic_file_markdown"
        in 1879048196..1879048198 -> "@drawable/ic_file_dwg"
        1879048199 -> "@drawable/ic_file_xmind"
        1879048200 -> "@drawable/ic_file_photoshop"
        1879048201 -> "@drawable/ic_file_ai"
        in 1879048202..1879048211 -> "@drawable/ic_file_visio"
        1895825408 -> "@drawable/ic_file_js"
        256 -> "@drawable/ic_file_html_icon"
        FileTypeHelper.TYPE_EPUB -> "@drawable/ic_file_txt"
        FileTypeHelper.TYPE_DOC, FileTypeHelper.TYPE_DOCX -> "@drawable/ic_file_doc"
        FileTypeHelper.TYPE_XLS, FileTypeHelper.TYPE_XLSX -> "@drawable/ic_file_excl"
        FileTypeHelper.TYPE_PPT, FileTypeHelper.TYPE_PPTX -> "@drawable/ic_file_ppt"
        FileTypeHelper.TYPE_PDF -> "@drawable/ic_file_pdf"
        FileTypeHelper.TYPE_OFD -> "@drawable/ic_file_ofd"
        5, 6, 512 -> "@drawable/ic_file_txt"
        16 -> "@drawable/ic_file_video"
        8 -> "@drawable/ic_file_audio"
        32 -> "@drawable/ic_file_theme_icon"
        1024 -> "@drawable/ic_file_lrc_icon"
        4 -> "@drawable/ic_file_image"
        2 -> "@drawable/ic_file_folder_icon"
        2048, 4096 -> "@drawable/ic_file_vcard_icon"
        8192, 16384 -> "@drawable/ic_file_calendar_icon"
        7 -> "@drawable/ic_file_sms_icon"
        else -> "@drawable/ic_file_other_icon"
    }
}

/**
 * Goes from type code to name with getIconForType, then from name to id through ICON_MAP. Every
 * name that table currently returns has a key in ICON_MAP. The fallback is therefore reached only
 * if a new name is added without a map entry; an unknown code already resolves to
 * ic_file_other_icon by name.
 */
fun getIconResId(type: Int): Int {
    val drawableName = getIconForType(type)
    return ICON_MAP[drawableName]
        ?: com.velvatra.common.DrawableResources.ic_file_other_icon
}

/**
 * Copies a recent-file record into a TransferProgress by reusing its fields. state carries the
 * file type code, which isSpecialItem later compares with 16; doneSize carries the duration and
 * startTime the modification date.
 */
fun RecentFileEntity.toFileItem(): TransferProgress {
    val newFileItem = TransferProgress()
    newFileItem.state = this.type
    newFileItem.sourceId = this.absolutePath
    newFileItem.fileName = this.displayName ?: ""
    newFileItem.totalSize = this.size
    newFileItem.doneSize = this.duration
    newFileItem.startTime = this.dateModified
    // path and message hold drawable names, not a path or text: the icon from getIconForType and
    // the row background from getItemBackground, both keyed by the same type code.
    newFileItem.path = getIconForType(this.type)
    newFileItem.message = getItemBackground(this.type)
    return newFileItem
}
