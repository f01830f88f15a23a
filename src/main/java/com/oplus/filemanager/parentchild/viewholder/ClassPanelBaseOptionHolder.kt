/*
 * A sidebar view holder binds a category row and animates it into and out of selection mode. bind
 * fills the title, icon and subtitle and hands the count query to bindItemCount. That query runs
 * on the IO dispatcher in the activity's lifecycleScope and posts its result back to the main
 * looper. A tag on titleView makes sure the result only lands on a holder still showing the same
 * category. The selectionMode and disabled flags set in bind decide how onProgressChanged shifts
 * and fades the drag handle, icon, title, subtitle and widget container. They also set the row's
 * enabled alpha in updateEnabledState.
 */
package com.oplus.filemanager.parentchild.viewholder

import accessibility.classname.AccessibilityClassNameUtils
import android.content.Context
import androidx.core.content.ContextCompat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import market.AppMarketApi
import app.animation.CategoryHelper
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import com.oplus.filemanager.main.ui.category.MainCategoryHelper
import com.oplus.filemanager.main.view.CropImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.res.DimenResources
import app.res.DrawableResources
import app.res.ViewIds
import app.sidebar.SideCategory

open class ClassPanelBaseOptionHolder(context: Context, itemView: View) :
    BaseSideNavigationViewHolder(context, itemView) {
    /**
     * This flag is set by bind and onToggleStart. onProgressChanged uses it to pick its
     * translation formulas and to enable the drag view and widget container.
     */
    var selectionMode: Boolean = false
    private val widgetStartOffset = context.resources.getDimensionPixelOffset(DimenResources.coui_sidebar_list_item_widget_start_margin_end)
    private val widgetEndOffset = context.resources.getDimensionPixelOffset(DimenResources.coui_sidebar_list_item_widget_end_margin_end)
    private val iconStartOffset = context.resources.getDimensionPixelOffset(DimenResources.coui_sidebar_list_item_icon_start_margin_start)
    private val iconEndOffset = context.resources.getDimensionPixelOffset(DimenResources.coui_sidebar_list_item_icon_end_margin_start)
    private val isRtl = ViewCompat.getLayoutDirection(itemView) == View.LAYOUT_DIRECTION_RTL
    /**
     * This sign is applied to every horizontal shift: -1 for left-to-right and 1 for
     * right-to-left, so the same offsets move views toward opposite sides.
     */
    private val directionSign = if (isRtl) 1 else -1
    val titleView: TextView = itemView.findViewById(ViewIds.option_title)
    val subtitleView: TextView = itemView.findViewById(ViewIds.option_subtitle)
    val iconView: ImageView = itemView.findViewById(ViewIds.option_icon)
    val widgetContainer: LinearLayout = itemView.findViewById(ViewIds.option_widget)
    val dragView: ImageView = itemView.findViewById(ViewIds.drag_view)
    private var disabled = false
    private var currentAlpha = 1f
    private val dataProvider: AppMarketApi? = Injector.injectFactory<AppMarketApi>()
    private var categoryHelper: MainCategoryHelper? = MainCategoryHelper()
    private val mainHandler: Handler? = Handler(Looper.getMainLooper())

    init {
        AccessibilityClassNameUtils.setAccessibilityClassName(dragView, Button::class.java.name)
        setContainerView(itemView.findViewById(ViewIds.option_wrapper))
    }

    override fun onToggleStart(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    private fun updateEnabledState() {
        itemView.isEnabled = !disabled
        // This alpha does not last after bind, because bind calls onProgressChanged afterwards and
        // that overwrites itemView.alpha.
        itemView.alpha = when (disabled) {
            true -> DISABLED_ALPHA
            false -> 1.0f
        }
    }

    override fun onProgressChanged(progress: Float, toolbarSelectMode: Boolean) {
        // The alpha fades from 1 at progress 0 down to 0.26 at progress 1, with progress 0.5
        // giving 0.63. Disabled rows stay at 0.26 throughout.
        currentAlpha = when {
            disabled -> DISABLED_ALPHA
            else -> DISABLED_ALPHA + (1f - DISABLED_ALPHA) * (1f - progress)
        }
        itemView.alpha = currentAlpha
        if (selectionMode) {
            // The shift shrinks to 0 as progress reaches 1. With icon offsets of 16 and 40 in
            // left-to-right layout, progress 0 gives (40-16)*-1*1 = -24 px.
            val iconMargin = (iconEndOffset - iconStartOffset) * directionSign * (1 - progress)
            dragView.translationX = iconMargin
            dragView.alpha = progress
            iconView.translationX = iconMargin
            titleView.translationX = iconMargin

            // bind tags the subtitle with 2000000 only when bean.position equals that value. Those
            // rows keep their subtitle alpha, while all other rows fade the subtitle out as
            // progress rises.
            val isStorage = subtitleView.getTag(ViewIds.option_subtitle) == 2000000
            when {
                isStorage -> {}
                else -> subtitleView.alpha = 1 - progress
            }

            val widgetMargin =
                (widgetEndOffset - widgetStartOffset) * directionSign * -1 * (1 - progress)
            widgetContainer.translationX = widgetMargin
            widgetContainer.alpha = progress
        } else {
            val iconMargin = (iconEndOffset - iconStartOffset) * directionSign * -1 * progress
            dragView.translationX = iconMargin
            dragView.alpha = progress
            iconView.translationX = iconMargin
            titleView.translationX = iconMargin
            // The widget container moves from widgetEndOffset at progress 0 to widgetStartOffset
            // at progress 1, with the result negated and signed for the layout direction.
            widgetContainer.translationX =
                (widgetEndOffset + (widgetStartOffset - widgetEndOffset) * progress) * directionSign * -1
            widgetContainer.alpha = progress
        }
        dragView.isEnabled = selectionMode
        widgetContainer.isEnabled = selectionMode
    }


    private fun bindItemCount(bean: SideCategory, onClassPanelCountCallback: (Int, Long) -> Unit) {
        titleView.tag = bean.name
        // The posted callback compares against this categoryType tag. A holder rebound to another
        // category in the meantime therefore ignores the stale count.
        titleView.setTag(ViewIds.option_subtitle, bean.categoryType)
        // 异步刷新item的小尾巴
        val type = bean.categoryType
        // A previously stored count is shown at once, and the background query below replaces it.
        if (bean.title.toLong() >= 0L) {
            subtitleView.text = bean.title
            subtitleView.setTextColor(tertiaryColor)
        }
        FileLogger.debugWithTag(TAG, "asyncItemsCount type=$type")
        (context as? BaseVMActivity)?.lifecycleScope?.launch(Dispatchers.IO) {
            var itemCount = 0L
            // A negative rowCount skips the query and leaves itemCount at 0. That 0 is still
            // reported to CollectPrivacyUtils and posted to the view.
            if (bean.rowCount >= 0) {
                try {
                    categoryHelper?.let {
                        itemCount = it.countByCategory(bean.categoryType)
                        CategoryHelper.saveLastCategoryStats(
                            bean.categoryType,
                            itemCount,
                            0L
                        )
                    }
                } catch (e: Exception) {
                    FileLogger.errorWithTag(TAG, "asyncItemsCount err : " + e.message)
                    // On failure nothing is collected or posted, so the subtitle keeps its earlier
                    // text.
                    return@launch
                }
            }
            CollectPrivacyUtils.collectByType(bean.categoryType, itemCount)

            if (mainHandler != null) {
                mainHandler.post {
                    val key = bean.categoryType
                    val targetKey = titleView.getTag(ViewIds.option_subtitle)
                    // The count is written into bean.title, the subtitle and the callback only if
                    // the holder still carries the same category tag.
                    if (targetKey is Int && key == targetKey) {
                        bean.title = itemCount.toString()
                        subtitleView.text = bean.title
                        subtitleView.setTextColor(tertiaryColor)
                        onClassPanelCountCallback(bean.categoryType, itemCount)
                        updateEnabledState()
                    }
                }
            }
        }
    }

    fun bind(
        bean: SideCategory,
        selectionMode: Boolean,
        disabled: Boolean,
        onClassPanelCountCallback: (type: Int, count: Long) -> Unit,
        onItemViewCallback: (View, SideCategory) -> Unit
    ) {
        this.selectionMode = selectionMode
        this.disabled = disabled
        // The callback runs before any row field is set, so it sees the views as the previous
        // binding left them.
        onItemViewCallback.invoke(itemView, bean)
        if (bean.title.toLong() >= 0L) {
            subtitleView.text = bean.title
        }
        bindItemCount(bean, onClassPanelCountCallback)

        // position holds the category type, not the adapter index.
        position = bean.categoryType
        titleView.text = bean.name
        containerView?.tag = bean.categoryType.toDropTag()
        val type = bean.position
        if (type == 2000000) {
            subtitleView.setTag(
                ViewIds.option_subtitle,
                bean.position
            )
        } else {
            subtitleView.setTag(ViewIds.option_subtitle, null)
        }
        // The icon is chosen in this order. A non-zero itemCount is used as a drawable resource
        // id. A null icon falls back to ic_download. Otherwise bean.icon is shown, and only that
        // case turns cropping on.
        if (bean.itemCount != 0) {
            val cropImageView = iconView as? CropImageView
            cropImageView?.setEnableCropping(false)
            iconView.setImageDrawable(ContextCompat.getDrawable(context, bean.itemCount))
        } else if (bean.icon == null) {
            val cropImageView = iconView as? CropImageView
            cropImageView?.setEnableCropping(false)

            val drawable: Drawable? = ContextCompat.getDrawable(context, DrawableResources.ic_download)
            iconView.setImageDrawable(drawable)
        } else {
            val cropImageView = iconView as? CropImageView
            cropImageView?.setEnableCropping(true)
            iconView.setImageDrawable(bean.icon)
        }
        iconView.contentDescription = bean.name
        titleView.setTextColor(primaryColor)
        widgetContainer.visibility = android.view.View.GONE
        dragView.visibility = android.view.View.GONE
        dragView.contentDescription = bean.name
        updateEnabledState()
        // This call runs last so its alpha and translations win over updateEnabledState. It passes
        // progress 0 in selection mode and 1 otherwise.
        onProgressChanged(if (selectionMode) 0f else 1f, selectionMode)
    }

    /**
     * Rows bound by this holder tag their container with ITEM_VIEW_PROHIBIT.
     */
    private fun Int.toDropTag(): DropTag {
        return DropTag(
            this,
            DropTag.Type.ITEM_VIEW_PROHIBIT
        )
    }

    companion object {
        private const val TAG = "BaseOptionHolder"
        private const val DISABLED_ALPHA = 0.26f
    }
}
