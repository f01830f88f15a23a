/*
 * Wraps drive file records as DriveItem objects and decides which records a docs source can
 * handle. fromDriveFileData maps a database entity: it trims the extension from names of the
 * kingssoft source, turns the mime string into a numeric localType, stores the raw mime string in
 * type and scales both timestamps by 1000. fromDriveFileItem copies an existing wrapper field by
 * field without deriving anything again. isSupportedType later checks the type string set by
 * either path.
 */
package com.oplus.filemanager.melvirex.ui

import app.base.DriveFileWrapper
import app.db.entity.DriveFileEntity
import com.velvatra.common.helper.FileTypeHelper

/**
 * Drive item wrapper that extends DriveFileWrapper and adds source/file type logic.
 */
class DriveItem : DriveFileWrapper() {

    /**
     * Check whether this item's type is supported by the given docs source (2052 is Tencent Docs).
     */
    fun isSupportedType(typeCode: Int): Boolean = when (typeCode) {
        // Code 2052 uses an allow list of four type strings, and any other code uses a deny list.
        // An empty type, as set when mimeType is null, therefore passes for other codes but fails
        // for 2052.
        2052 -> type == "doc" || type == "slide" || type == "sheet" || type == "pdf"
        else -> type != "otl" && type != "ksheet" && type != "dbt" && type != "folder"
    }

    companion object {
        fun fromDriveFileData(data: DriveFileEntity): DriveItem {
            val item = DriveItem()
            item.id = data.fileId
            item.source = data.source

            // Kingsoft names are shown without their extension
            val isKingsoft = data.source == "kingssoft"
            item.displayName = if (isKingsoft) {
                // substringBeforeLast cuts at the last dot, so report.v2.docx becomes report.v2,
                // and a name with no dot stays whole.
                data.name.substringBeforeLast(".")
            } else {
                data.name
            }

            item.mimeType = data.mimeType
            val mime = data.mimeType
            // Known mime strings map to fixed codes; any other value, null included, falls back to
            // a type worked out from the file name.
            val type = when (mime) {
                "docx" -> FileTypeHelper.TYPE_DOCX
                "xlsx" -> FileTypeHelper.TYPE_XLSX
                "pptx" -> FileTypeHelper.TYPE_PPTX
                "pdf" -> FileTypeHelper.TYPE_PDF
                "folder" -> 2
                "drive" -> 512
                "sheet" -> FileTypeHelper.TYPE_XLS
                "slide" -> FileTypeHelper.TYPE_PPT
                "doc" -> FileTypeHelper.TYPE_DOC
                "linkfolder" -> 1895825419
                "smartcanvas" -> 1895825418
                "smartsheet" -> 1895825417
                "flowchart" -> 1895825416
                "mind" -> 1895825415
                "form" -> 1895825414
                "dbt" -> 1895825413
                "ksheet" -> 1895825412
                "otl" -> 1895825411
                else -> FileTypeHelper.getFileType(data.name)
            }
            item.localType = type
            item.isDir = item.isFolder()
            item.type = mime ?: ""
            item.title = data.name
            item.url = data.uri
            item.path = data.uri
            // Both times are multiplied by 1000 as Long, so 12 becomes 12000.
            item.dateModified = data.lastModifyTime * 1000L
            item.durationCode = data.lastBrowserTime * 1000L
            return item
        }

        /**
         * Converts a generic DriveFileWrapper into a DriveItem by copying all fields.
         */
        fun fromDriveFileItem(data: DriveFileWrapper): DriveItem {
            val item = DriveItem()
            item.id = data.id
            item.source = data.source
            item.title = data.title
            item.type = data.type
            item.url = data.url
            item.displayName = data.displayName
            item.mimeType = data.mimeType
            item.localType = data.localType
            item.path = data.path
            item.dateModified = data.dateModified
            item.durationCode = data.durationCode
            item.isDir = data.isDir
            return item
        }

        /**
         * The dot is always added, so an empty ext still leaves a trailing dot after the name.
         */
        fun joinNameAndExtension(name: String, ext: String): String = "$name.$ext"
    }
}
