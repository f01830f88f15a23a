/*
 * Shows the folder that holds a given file as one text line in a vertical row inflated in the
 * constructor. bindPath builds the display text and sets the color and click behavior from whether
 * a listener is passed, and setFilePath is its form without a listener. applyEndLayout can be
 * called afterwards to switch to end-aligned, two-line text with the label hidden.
 */
package com.oplus.filemanager.preview.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.keymove.factory.PathActions
import com.velvatra.common.utils.FileManagerUtils
import theme.ColorRes
import java.io.File
import com.velvatra.common.utils.ColorUtils
import preview2.IdRes
import preview2.LayoutRes

class PreviewFilePathItem(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val filePathText: AppCompatTextView
    /**
     * Both colors are resolved on the first bindPath call and then kept for the life of the view.
     */
    private val clickableColorLazy = lazy {
        ColorUtils.getColor(context, ColorRes.couiColorContainerTheme)
    }
    private val notClickableColorLazy = lazy {
        ColorUtils.getColor(context, ColorRes.couiColorLabelPrimary)
    }

    private val clickableColor get() = clickableColorLazy.value
    private val notClickableColor get() = notClickableColorLazy.value


    init {
        LayoutInflater.from(context).inflate(LayoutRes.widget_preview_file_path_item, this)
        filePathText = findViewById(IdRes.preview_file_path_text)
        orientation = VERTICAL
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    private fun setFilePathEllipsize(where: TextUtils.TruncateAt) {
        filePathText.ellipsize = where
    }

    private fun setFilePathLine(maxLines: Int) {
        filePathText.maxLines = maxLines
    }

    // Shows the parent directory of the file; the path is clickable only when a listener is given.
    fun bindPath(filePath: String, listener: PathActions.PathClickListener? = null) {
        // For "/sdcard/Download/a.txt" this gives "/sdcard/Download"; a bare name such as "a.txt"
        // has no parent, so the name itself is shown.
        val dir = File(filePath).parent ?: filePath
        val path = FileManagerUtils.formatPathRtl(FileManagerUtils.getVirtualPath(context, dir))
        filePathText.text = path
        if (listener == null) {
            filePathText.setTextColor(notClickableColor)
            // Clearing the handler matters when a view is rebound without a listener, so that an
            // earlier listener stops firing.
            filePathText.setOnClickListener(null)
        } else {
            filePathText.setTextColor(clickableColor)
            // The listener gets the full file path, not the folder text that is displayed.
            filePathText.setOnClickListener {
                listener.onClickFilePath(it, filePath)
            }
        }
    }

    fun applyEndLayout() {
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        findViewById<AppCompatTextView>(IdRes.preview_file_path_label).apply {
            visibility = View.GONE
        }
        filePathText.apply {
            gravity = Gravity.END
        }
        setFilePathLine(2)
        setFilePathEllipsize(TextUtils.TruncateAt.END)
    }

    fun setFilePath(filePath: String) {
        bindPath(filePath)
    }
}
