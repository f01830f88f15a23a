/*
 * Binds one search result that comes from another app into a list row: a thumbnail, a highlighted
 * title, the source app's icon and name, and a divider. bindData drives the whole bind. It takes
 * the item, the search keyword and a dim flag, and each private helper applies either the dimmed
 * or the normal colours and alpha to its own views. After the title text is set, a posted task
 * checks whether the title exceeds its width. It then rewrites the icon's ConstraintLayout
 * constraints so the icon is either top-aligned with the title block or centred in the row.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.base.ThirdAppFileWrapper
import com.velvatra.common.utils.ColorUtils
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.category.globalsearch.GlobalSearchDrawables
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.adapter.GlobalSearchAdapter
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import theme.ColorRes

class ThirdAppFileViewHolder(
    private val adapter: GlobalSearchAdapter,
    convertView: View
) : BaseSelectionViewHolder(convertView, false) {
    private val thumbView: FileThumbView = convertView.findViewById(GlobalSearchViewIds.file_list_item_icon)
    private val titleSnippet: TextViewSnippet = convertView.findViewById(GlobalSearchViewIds.file_list_item_title)
    private val sourceCard: CardView = convertView.findViewById(GlobalSearchViewIds.card_view)
    private val sourceIcon: ImageView = convertView.findViewById(GlobalSearchViewIds.file_list_item_source_img)
    private val sourceSnippet: TextViewSnippet = convertView.findViewById(GlobalSearchViewIds.file_list_item_source)
    /**
     * Nullable because the lookup may find no such view in the inflated layout; in that case the
     * icon constraints are never rewritten and the layout's own constraints stay in force.
     */
    private val rootLayout: ConstraintLayout? = convertView.findViewById(GlobalSearchViewIds.search_item_root)
    private val dividerLine3: View = convertView.findViewById(GlobalSearchViewIds.file_list_item_divider_line_1)
    private val sourcePackageView: TextView = convertView.findViewById(GlobalSearchViewIds.file_list_item_source_package)

    /**
     * Read once per holder as whole pixels and passed to the thumbnail loader as the corner
     * radius.
     */
    private val cardRadius: Int = MyApplication.getAppContext().resources.getDimensionPixelSize(
        DimenResources.file_list_bg_radius
    )

    /**
     * The divider's start edge lines up with the title rather than with the thumbnail.
     */
    override fun getDividerStartAlignView(): View? {
        return titleSnippet
    }

    override fun drawDivider(): Boolean {
        // Only positions where the adapter reports a divider draw one.
        return adapter.hasDivider(bindingAdapterPosition)
    }

    /**
     * Always false, so no touch anywhere in this row is treated as a drag area.
     */
    override fun isDragArea(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Binds in a fixed order: thumbnail, title, source icon, source app name, divider. The
     * enabledDimColor flag is passed to every step, so all views switch between the dimmed and
     * normal look together.
     */
    fun bindData(data: ThirdAppFileWrapper, keyword: String?, enabledDimColor: Boolean, adapter: BaseSelectionRecycleAdapter) {
        FileLogger.infoWithTag("ThirdAppFileVH", "bindData data $data, keyword: $keyword")
        bindPosition = adapter.contentCount
        val filePath = data.displayName
        val localType = data.localType
        // When displayName is null nothing is rebound, so the row's views keep whatever an earlier
        // bind set on them.
        if (filePath == null) {
            FileLogger.debugWithTag("ThirdAppFileVH", "bindData path is null")
            return
        }
        bindThumbnail(thumbView, localType, data, cardRadius, enabledDimColor)
        bindTitle(titleSnippet, data, keyword, enabledDimColor)
        bindSourceIcon(sourceCard, sourceIcon, data.getSourcePackage(), enabledDimColor)
        bindSourcePackage(sourcePackageView, data, enabledDimColor)
        applyDividerColor(dividerLine3, enabledDimColor)
    }

    /**
     * Title text colour: tertiary label when dimmed, primary neutral otherwise.
     */
    private fun getTextColor(context: Context, enabledDimColor: Boolean): Int = when (enabledDimColor) {
        true -> ColorUtils.getColor(context, ColorRes.couiColorLabelTertiary)
        false -> ColorUtils.getColor(context, ColorRes.couiColorPrimaryNeutral)
    }

    /**
     * Keyword highlight colour: the disabled colour when dimmed, the theme label colour otherwise.
     */
    private fun getHighlightColor(context: Context, enabledDimColor: Boolean): Int = when (enabledDimColor) {
        true -> ColorUtils.getColor(context, ColorRes.couiColorDisable)
        false -> ColorUtils.getColor(context, ColorRes.couiColorLabelTheme)
    }

    private fun bindThumbnail(view: FileThumbView, localType: Int, bean: BaseFileBean, radius: Int, enabledDimColor: Boolean) {
        view.apply {
            // Only local types 4 and 16 get the inset padding from file_list_image_padding; every
            // other type is drawn edge to edge with 0 padding.
            val padding = if (localType == 4 || localType == 16) {
                MyApplication.getAppContext().resources.getDimension(DimenResources.file_list_image_padding).toInt()
            } else {
                0
            }
            // Dimmed rows fade the thumbnail to 30% opacity. The normal case resets it to fully
            // opaque, which is needed because holders are reused across rows.
            if (enabledDimColor) {
                view.alpha = 0.3f
            } else {
                view.alpha = 1.0f
            }
            view.setPadding(padding, padding, padding, padding)
            // The thumbnail is cleared before each load because this view may still hold the image
            // from a previous row.
            ImageLoaderUtils.getInstance().clearImage(context, view)
            ImageLoaderUtils.getInstance().displayThumbnail(
                bean, view, 0, radius, 0, true, true, 0, true, 0
            )
        }
    }

    private fun bindTitle(snippet: TextViewSnippet, data: ThirdAppFileWrapper, keyword: String?, enabledDimColor: Boolean) {
        val path = data.displayName
        val titleHighLights = data.getTitleHighLight().keyWordList
        snippet.apply {
            setHighLightColor(getHighlightColor(context, enabledDimColor))
            setTextColor(getTextColor(context, enabledDimColor))
        }
        // There are four cases. With no keyword, the plain name is shown. When the "si" language
        // check is true, the plain name is shown with no highlighting. When there are no title
        // highlight words, the keyword itself is highlighted. Otherwise the highlight word list is
        // set and the first word is highlighted. The isEmpty check guarantees that index 0 exists.
        if (!keyword.isNullOrEmpty()) {
            if (FileManagerUtils.isTargetLanguage("si")) {
                snippet.text = path
            } else if (titleHighLights.isEmpty()) {
                snippet.setDMPTitleList(null)
                snippet.setTextWithSearch(path, keyword)
            } else {
                snippet.setDMPTitleList(titleHighLights)
                snippet.setTextWithSearch(path, titleHighLights[0])
            }
        } else {
            snippet.text = path
        }
        // This runs after the text change has been laid out, so the width test sees the new title.
        // A null path skips the constraint update entirely.
        snippet.post {
            path ?: return@post
            val exceedsWidth = snippet.exceedsWidth(path)
            rootLayout?.let { root ->
                updateIconConstraints(root, exceedsWidth)
            }
        }
    }


    /**
     * Shows the app name that CommonUtil.getThirdAppName resolves from the package, not the raw
     * package string. The colour is tertiary when dimmed and secondary otherwise.
     */
    private fun bindSourcePackage(view: TextView, data: ThirdAppFileWrapper, enabledDimColor: Boolean) {
        view.apply {
            val sourcePackage = data.getSourcePackage()
            view.text = CommonUtil.getThirdAppName(context, sourcePackage)
            if (enabledDimColor) {
                setTextColor(ColorUtils.getColor(context, ColorRes.couiColorLabelTertiary))
            } else {
                setTextColor(ColorUtils.getColor(context, ColorRes.couiColorLabelSecondary))
            }
        }
    }
    private fun bindSourceIcon(cardView: CardView, iconView: ImageView, sourcePackage: String, enabledDimColor: Boolean) {
        iconView.apply {
            // Five package names, compared ignoring case, map to bundled drawables. Any other
            // package uses the installed app's icon. If getApplicationIcon returns null, the code
            // falls back to a bundled drawable.
            when {
                sourcePackage.equals("com.ss.android.lark", true) -> setImageResource(GlobalSearchDrawables.feishu_source_icon)
                sourcePackage.equals("com.tencent.mm", true) -> setImageResource(GlobalSearchDrawables.wechat_source_icon)
                sourcePackage.equals("com.tencent.mobileqq", true) -> setImageResource(GlobalSearchDrawables.qq_source_icon)
                sourcePackage.equals("com.tencent.wework", true) -> setImageResource(GlobalSearchDrawables.wework_source_icon)
                sourcePackage.equals("com.alibaba.android.rimet", true) -> setImageResource(GlobalSearchDrawables.dingtalk_source_icon)
                else -> CommonUtil.getApplicationIcon(context, sourcePackage)?.let {
                    setImageDrawable(it)
                } ?: run {
                    setImageResource(GlobalSearchDrawables.wechat_source_icon)
                }
            }
            // The source card fades to 20% when dimmed, more than the thumbnail's 30%, and is
            // reset to opaque otherwise.
            if (enabledDimColor) {
                cardView.alpha = 0.2f
            } else {
                cardView.alpha = 1.0f
            }
        }
    }


    /**
     * Quaternary label colour when dimmed, secondary otherwise; the colour is resolved from the
     * divider view's own context.
     */
    fun applyDividerColor(view: View, enabledDimColor: Boolean) {
        view.apply {
            if (enabledDimColor) {
                view.setBackgroundColor(ColorUtils.getColor(view.context, ColorRes.couiColorLabelQuaternary))
            } else {
                view.setBackgroundColor(ColorUtils.getColor(view.context, ColorRes.couiColorLabelSecondary))
            }
        }
    }

    /**
     * Converted to pixels on every call, so it always matches the current resources.
     */
    override fun getDividerStartInset(): Int {
        return MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_24dp)
    }

    private fun updateIconConstraints(layout: ConstraintLayout, exceedsWidth: Boolean) {
        val constraintSet = ConstraintSet()
        // Cloning copies the layout's current constraints, so only the icon's vertical links
        // change and all other constraints are preserved.
        constraintSet.clone(layout)

        // 清除现有约束
        constraintSet.clear(GlobalSearchViewIds.file_list_item_icon, ConstraintSet.TOP)
        // Both vertical links are cleared first because the holder is reused. Without this, a
        // bottom-to-parent link left over from a centred bind would still pull the icon down after
        // a top-aligned bind.
        constraintSet.clear(GlobalSearchViewIds.file_list_item_icon, ConstraintSet.BOTTOM)

        if (exceedsWidth) {
            // 宽度超出限制，使用顶部约束，同时保持与 rl_item_title 顶部对齐
            constraintSet.connect(
                GlobalSearchViewIds.file_list_item_icon, ConstraintSet.TOP,
                GlobalSearchViewIds.rl_item_title, ConstraintSet.TOP
            )
        } else {
            // 组件居中，centerY连接一起
            constraintSet.connect(
                GlobalSearchViewIds.file_list_item_icon, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP
            )
            constraintSet.connect(
                GlobalSearchViewIds.file_list_item_icon, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
        }

        // Applies the edited set back to the same layout that was cloned.
        constraintSet.applyTo(layout)
    }

    companion object {
        /**
         * Layout resource this holder's row view is inflated from.
         */
        fun getNewItemLayoutId(): Int {
            return GlobalSearchLayouts.search_thrid_app_file_item_new
        }
    }
}
