/*
 * A sidebar view holder binds category rows whose title may be a SideEditText and dims them for
 * editing, dragging and toolbar animations. bind gives the item view a DropTag, except for types
 * 1016, 1017 and middle categories, which get no tag. It also fills the icon, sets the
 * SideEditText fields through bindFileName, and sets the content description and alpha.
 * onProgressChanged and onAnimationUpdate both read that drop-tag choice or the category type to
 * decide which rows fade. The disabled flag is shared by onToggleStart, bind, setEditEnabled and
 * updateAlpha, and it drives both the edit mode and the container alpha.
 */
package com.oplus.filemanager.parentchild.viewholder

import accessibility.classname.AccessibilityClassNameUtils
import android.content.Context
import androidx.core.content.ContextCompat
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.animation.CategoryHelper
import com.velvatra.common.dragselection.DropTag
import com.oplus.filemanager.MainApi
import com.oplus.filemanager.main.view.CropImageView
import com.oplus.filemanager.main.view.SideEditText
import java.io.File
import app.res.DrawableResources
import app.res.ViewIds
import app.sidebar.SideCategory

open class SideEditTextOptionHolder(context: Context, private val activity: ComponentActivity, itemView: View) :
    BaseSideNavigationViewHolder(context, itemView) {
    val titleView: TextView = itemView.findViewById(ViewIds.option_title)
    val subtitleView: TextView = itemView.findViewById(ViewIds.option_subtitle)
    val iconView: ImageView = itemView.findViewById(ViewIds.option_icon)
    val widgetContainer: LinearLayout = itemView.findViewById(ViewIds.option_widget)
    val dragView: ImageView = itemView.findViewById(ViewIds.drag_view)
    /**
     * setEditEnabled rewrites this flag as well, so every path that changes the edit mode also
     * changes the alpha that updateAlpha applies.
     */
    var disabled = false
    private var bean: SideCategory? = null

    init {
        AccessibilityClassNameUtils.setAccessibilityClassName(dragView, Button::class.java.name)
        setContainerView(itemView.findViewById(ViewIds.option_wrapper))
    }

    override fun onToggleStart(disabled: Boolean) {
        this.disabled = disabled
        itemView.isEnabled = !this.disabled
        setEditEnabled(this.disabled)
    }

    override fun onAnimationUpdate(toolbarSelectMode: Boolean, progress: Float) {
        // Only categories that bind leaves without a drop tag get this fade. In toolbar select
        // mode, progress 1 takes them to 0.26; otherwise it brings them back to 1.
        if (position == 1016 ||
            position == 1017 ||
            CategoryHelper.isMiddleCategory(position)
        ) {
            val alpha =
                when {
                    toolbarSelectMode -> 1f - (1f - DISABLED_ALPHA) * progress
                    else -> DISABLED_ALPHA + (1f - DISABLED_ALPHA) * progress
                }
            itemView.alpha = alpha
        }
        super.onAnimationUpdate(toolbarSelectMode, progress)
    }

    override fun onProgressChanged(progress: Float, toolbarSelectMode: Boolean) {
        // While the activity is dragging, rows with a DropTag stay fully opaque and untagged rows
        // dim to 0.26, whatever the progress.
        if (MainApi.isActivityDragging(activity)) {
            val dragTag = itemView.tag as? DropTag
            if (dragTag == null) {
                containerView?.alpha = DISABLED_ALPHA
            } else {
                containerView?.alpha = 1f
            }
            return
        }
        // When no drag is in progress, progress 0 gives alpha 1 and progress 1 gives 0.26.
        val alpha = DISABLED_ALPHA + (1f - DISABLED_ALPHA) * (1f - progress)
        containerView?.alpha = alpha
    }

    fun bind(
        bean: SideCategory,
        disabled: Boolean,
        onItemViewCallback: (View, SideCategory) -> Unit
    ) {
        this.disabled = disabled
        this.bean = bean
        onItemViewCallback.invoke(itemView, bean)
        position = bean.categoryType
        // These categories get no drop tag, and onProgressChanged dims untagged rows during a
        // drag.
        if (bean.categoryType == 1016 ||
            bean.categoryType == 1017 ||
            CategoryHelper.isMiddleCategory(position)
        ) {
            itemView.tag = null
        } else {
            itemView.tag = position.toDropTag()
        }
        itemView.isEnabled = !disabled
        titleView.text = bean.name
        // The icon is chosen in this order. A non-zero itemCount is used as a drawable resource id
        // with cropping off. Next comes bean.icon with cropping on, and otherwise ic_download.
        if (bean.itemCount != 0) {
            (iconView as? CropImageView)?.setEnableCropping(false)
            iconView.setImageDrawable(ContextCompat.getDrawable(context, bean.itemCount))
        } else if (bean.icon != null) {
            (iconView as? CropImageView)?.setEnableCropping(true)
            iconView.setImageDrawable(bean.icon)
        } else {
            (iconView as? CropImageView)?.setEnableCropping(false)

            val drawable: Drawable? = ContextCompat.getDrawable(context, DrawableResources.ic_download)
            iconView.setImageDrawable(drawable)
        }
        bindFileName(bean)
        setEditEnabled(disabled)
        titleView.setTextColor(primaryColor)
        titleView.setHintTextColor(primaryColor)
        subtitleView.text = bean.title
        subtitleView.setTextColor(tertiaryColor)
        widgetContainer.visibility = android.view.View.GONE
        dragView.visibility = android.view.View.GONE
        dragView.contentDescription = bean.name
        // This reads the subtitle's current visibility, which bind does not change, so the title
        // is spoken only if the subtitle was already visible.
        containerView?.contentDescription =
            bean.name + "\n\n" + if (subtitleView.visibility == android.view.View.VISIBLE) bean.title else ""
        updateAlpha()
    }

    private fun bindFileName(bean: SideCategory) {
        (titleView as? SideEditText)?.let {
            // This uses the holder's context cast to ComponentActivity, not the activity passed to
            // the constructor.
            it.activity = context as? ComponentActivity
            if (CategoryHelper.isFourthCategory(bean.categoryType)) {
                var fileName = bean.name
                // An empty name falls back to the last path segment of the folder path, e.g. "/a/b/c.txt"
                // gives "c.txt".
                if (fileName.isEmpty()) {
                    fileName = File(bean.path.orEmpty()).name
                }
                it.name = fileName
                it.fileType = bean.categoryType
                it.filePath = bean.path.orEmpty()
            } else if (CategoryHelper.isOtherCategory(bean.categoryType)) {
                it.name = bean.name
                it.fileType = bean.categoryType
            }
        }
    }

    /**
     * The disabled flag goes straight to setEditMode and is stored as well, so any caller also
     * changes the value that updateAlpha reads.
     */
    private fun setEditEnabled(disabled: Boolean) {
        this.disabled = disabled
        (titleView as? SideEditText)?.setEditMode(disabled)
    }

    open fun updateAlpha() {
        val alpha = when (disabled) {
            true -> DISABLED_ALPHA
            false -> 1f
        }
        containerView?.alpha = alpha
    }

    private fun Int.toDropTag(): DropTag {
        return DropTag(
            this,
            DropTag.Type.ITEM_VIEW
        )
    }

    companion object {
        private const val DISABLED_ALPHA = 0.26f
    }
}
