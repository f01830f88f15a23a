/*
 * Builds the file info panel from an inflated layout: a PreviewFileIntroduceView for icon, name
 * and message, plus a path row exposed as filePathView. Every FileInfoView call except path
 * visibility is forwarded unchanged to the introduce view, so this class keeps no state of its
 * own.
 */
package com.oplus.filemanager.preview.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oplus.filemanager.preview.core.FileInfoView
import preview2.IdRes
import preview2.LayoutRes

/**
 * The suite of preview info.
 */
class PreviewFileInfoSuite(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs), FileInfoView {
    /** The file icon, name and message view. */
    private val introduceView: PreviewFileIntroduceView

    /** The file path view. */
    val filePathView: PreviewFilePathItem

    /**
     * Both children come from the inflated layout, so it must contain these ids with matching view
     * types, or construction fails here.
     */
    init {
        LayoutInflater.from(context).inflate(LayoutRes.widget_preview_file_info_suite, this)
        introduceView = findViewById(IdRes.preview_file_introduce_view)
        filePathView = findViewById(IdRes.preview_file_path)
    }

    /**
     * Returns the introduce view's own icon view, so callers change that same instance.
     */
    override val fileIconView: AppCompatImageView
        get() = introduceView.fileIconView

    override fun setFileIcon(id: Int) {
        introduceView.setFileIcon(id)
    }

    override fun setFileIcon(drawable: Drawable?) {
        introduceView.setFileIcon(drawable)
    }

    override fun setFileMessage(id: Int) {
        introduceView.setFileMessage(id)
    }

    override fun setFileMessage(message: String?) {
        introduceView.setFileMessage(message)
    }

    override fun setFileName(id: Int) {
        introduceView.setFileName(id)
    }

    override fun setFileName(name: String?) {
        introduceView.setFileName(name)
    }

    override fun setFileIcon(bitmap: Bitmap?) {
        introduceView.setFileIcon(bitmap)
    }

    override fun setFileNameVisible(visible: Boolean) {
        introduceView.setFileNameVisible(visible)
    }

    override fun setFilePathVisible(visible: Boolean) {
        // Hiding uses GONE, so the path row gives up its space in the layout.
        if (visible) {
            filePathView.visibility = View.VISIBLE
        } else {
            filePathView.visibility = View.GONE
        }
    }
}
