package com.oplus.filemanager.preview.core

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows a file's icon, name, message and path.
 */
interface FileInfoView {
    val fileIconView: AppCompatImageView

    fun setFileName(name: String?)

    fun setFileName(id: Int)

    fun setFileIcon(id: Int)

    fun setFileIcon(drawable: Drawable?)

    fun setFileIcon(bitmap: Bitmap?)

    fun setFileMessage(id: Int)

    fun setFileMessage(message: String?)

    fun setFileNameVisible(visible: Boolean)

    /**
     * Views that show no path ignore this.
     */
    fun setFilePathVisible(visible: Boolean) {}

    abstract class FileInfoViewHelper {
        companion object {
            // Default implementation does nothing.
            @JvmStatic
            fun setVisible(view: FileInfoView, visible: Boolean) {}
        }
    }
}
