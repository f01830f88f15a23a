/*
 * Shows a file's icon, name and message stacked vertically and centered, with the child views
 * inflated from a layout. The resource-id setters resolve the string and call the string versions,
 * so empty handling lives in one place.
 */
package com.oplus.filemanager.preview.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.velvatra.common.DimenResources
import com.oplus.filemanager.preview.core.FileInfoView
import preview2.IdRes
import preview2.LayoutRes

/**
 * The introduce view of preview file.
 */
class PreviewFileIntroduceView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), FileInfoView {
    /** The file icon view. */
    override val fileIconView: AppCompatImageView

    /** The file name view. */
    private val fileNameView: AppCompatTextView

    /** The file message view. */
    private val fileMessageView: AppCompatTextView

    init {
        LayoutInflater.from(context).inflate(LayoutRes.widget_preview_file_introduce_view, this)
        fileIconView = findViewById(IdRes.preview_file_icon)
        fileNameView = findViewById(IdRes.preview_file_name)
        fileMessageView = findViewById(IdRes.preview_file_msg)
        gravity = Gravity.CENTER
        orientation = VERTICAL
    }

    override fun setFileIcon(id: Int) {
        fileIconView.setImageResource(id)
    }

    override fun setFileIcon(drawable: Drawable?) {
        fileIconView.setImageDrawable(drawable)
    }

    override fun setFileMessage(id: Int) {
        // context.getString throws for an id it cannot resolve.
        setFileMessage(context.getString(id))
    }

    override fun setFileMessage(message: String?) {
        // A null or empty message is hidden with INVISIBLE and a single space, so the line keeps
        // its height and the views around it do not shift.
        if (message.isNullOrEmpty()) {
            fileMessageView.visibility = View.INVISIBLE
            fileMessageView.text = " "
        } else {
            fileMessageView.text = message
            fileMessageView.visibility = View.VISIBLE
        }
    }

    override fun setFileName(id: Int) {
        setFileName(context.getString(id))
    }

    /**
     * Unlike the message, a null or empty name is set as it is, and its visibility is left to
     * setFileNameVisible.
     */
    override fun setFileName(name: String?) {
        fileNameView.text = name
    }

    override fun setFileIcon(bitmap: Bitmap?) {
        fileIconView.setImageBitmap(bitmap)
    }

    override fun setFileNameVisible(visible: Boolean) {
        // With the name shown, the message gets 4dp padding above and below; with the name gone,
        // the top padding grows to 12dp and the bottom stays 4dp.
        val padding = resources.getDimensionPixelSize(DimenResources.dimen_4dp)
        if (visible) {
            fileNameView.visibility = View.VISIBLE
            fileMessageView.setPadding(0, padding, 0, padding)
        } else {
            fileNameView.visibility = View.GONE
            val newPadding = resources.getDimensionPixelSize(DimenResources.dimen_12dp)
            fileMessageView.setPadding(0, newPadding, 0, padding)
        }
    }
}
