/*
 * Shows a search result that came from another app as a large-list row, reusing
 * FileBrowserLargeListVH and replacing its detail, size and title bindings. The detail line
 * becomes a small source-app icon followed by the app's name, and the size slot always shows a
 * placeholder. The title is highlighted either with the user's keyword or with a keyword list
 * carried by the result. Holders are built through create, which inflates the base layout and
 * turns off two base-class flags before use. The detail and title bindings act only on
 * ThirdAppFileWrapper items and leave the row unchanged for any other bean.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import app.base.BaseFileBean
import app.base.ThirdAppFileWrapper
import com.velvatra.common.DimenResources
import com.velvatra.common.utils.BitmapUtils
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.oplus.filemanager.category.globalsearch.GlobalSearchDrawables
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import search.detail.DrawableCache
import theme.ColorRes
import com.velvatra.common.utils.ColorUtils

class SourceAppFileViewHolder(itemView: View, cornerRadius: Int): FileBrowserLargeListVH(itemView, cornerRadius, false) {
    companion object {
        /**
         * A cornerRadius of 0 is treated as unset and replaced by file_list_bg_radius; any other
         * value is used as given.
         */
        fun create(parent: ViewGroup, cornerRadius: Int = 0): SourceAppFileViewHolder {
            val context = parent.context
            val itemView = LayoutInflater.from(context).inflate(FileBrowserLargeListVH.getLayoutId(), parent, false)
            val radius = if (cornerRadius == 0) {
                context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
            } else cornerRadius

            return SourceAppFileViewHolder(itemView, radius).apply {
                // Both flags are set on the new holder before it is returned, so they already hold
                // at its first bind.
                thumbnailFlag = false
                loadApkDetail = false
            }
        }
    }

    /**
     * In selection mode the highlight uses the disabled colour; otherwise it uses the theme label
     * colour.
     */
    @ColorInt
    fun getHighlightColor(context: Context, isSelectionMode: Boolean): Int {
        val color: Int
        if (isSelectionMode) {
            color = ColorUtils.getAttrColor(context, ColorRes.couiColorDisable)
        } else {
            color = ColorUtils.getAttrColor(context, ColorRes.couiColorLabelTheme)
        }
        return color
    }

    /**
     * In selection mode the title text uses the tertiary label colour; otherwise it uses the
     * primary neutral colour.
     */
    @ColorInt
    fun getTextColor(context: Context, isSelectionMode: Boolean): Int {
        val color: Int
        if (isSelectionMode) {
            color = ColorUtils.getAttrColor(context, ColorRes.couiColorLabelTertiary)
        } else {
            color = ColorUtils.getAttrColor(context, ColorRes.couiColorPrimaryNeutral)
        }
        return color
    }

    override fun bindDetail(fileDetail: TextView, data: BaseFileBean) {
        // Other bean types return here, leaving whatever the detail view showed before.
        if (data !is ThirdAppFileWrapper) {
            return
        }
        val context = fileDetail.context
        val packageName = data.getSourcePackage()
        // Every source icon is fitted to this 14dp square.
        val iconSize = fileDetail.context.resources.getDimensionPixelSize(DimenResources.dimen_14dp)

        // Prefixes are compared case-insensitively and in order, and the first match picks one of
        // five bundled icons from DrawableCache.
        val sourceIconDrawable: Drawable? = when {
            packageName.startsWith("com.ss.android.lark", true) -> {
                val drawable = DrawableCache.getCachedDrawable(
                    context,
                    GlobalSearchDrawables.feishu_source_icon,
                    iconSize,
                    iconSize
                )
                drawable
            }
            packageName.startsWith("com.tencent.mm", true) -> {
                val drawable = DrawableCache.getCachedDrawable(
                    context,
                    GlobalSearchDrawables.wechat_source_icon,
                    iconSize,
                    iconSize
                )
                drawable
            }
            packageName.startsWith("com.tencent.mobileqq", true) -> {
                val drawable = DrawableCache.getCachedDrawable(
                    context,
                    GlobalSearchDrawables.qq_source_icon,
                    iconSize,
                    iconSize
                )
                drawable
            }
            packageName.startsWith("com.tencent.wework", true) -> {
                val drawable = DrawableCache.getCachedDrawable(
                    context,
                    GlobalSearchDrawables.wework_source_icon,
                    iconSize,
                    iconSize
                )
                drawable
            }
            packageName.startsWith("com.alibaba.android.rimet", true) -> {
                val drawable = DrawableCache.getCachedDrawable(
                    context,
                    GlobalSearchDrawables.dingtalk_source_icon,
                    iconSize,
                    iconSize
                )
                drawable
            }
            else -> {
                val sourceIcon = CommonUtil.getApplicationIcon(context, packageName)
                if (sourceIcon != null) {
                    BitmapUtils.scaleDrawable(context, sourceIcon, iconSize, iconSize)
                } else {
                    val drawable = DrawableCache.getCachedDrawable(
                        context,
                        GlobalSearchDrawables.wechat_source_icon,
                        iconSize,
                        iconSize
                    )
                    drawable
                }
            }
        }
        // Puts the icon at the start of the text, or clears the start drawable when the result is
        // null.
        fileDetail.setCompoundDrawablesRelativeWithIntrinsicBounds(sourceIconDrawable, null, null, null)
        fileDetail.compoundDrawablePadding = context.resources.getDimensionPixelSize(DimenResources.dimen_4dp)
        fileDetail.text = CommonUtil.getThirdAppName(context, packageName)
    }

    override fun bindSizeOrPlaceholder(context: Context, textView: TextView, data: BaseFileBean, sizeCache: HashMap<String, String>) {
        // The size cache is never consulted, so every row shows the same placeholder.
        textView.text = "--"
    }

    override fun bindTitle(titleTv: TextViewSnippet, data: BaseFileBean, keyWord: String) {
        if (data !is ThirdAppFileWrapper) {
            return
        }
        val context = titleTv.context
        // Colours are set before the text on every bind, so a reused row picks up a change in
        // selection mode.
        titleTv.setHighLightColor(getHighlightColor(context, selectionMode))
        titleTv.setTextColor(getTextColor(context, selectionMode))

        val fileName = data.displayName
        val titleList: List<String> = data.getTitleHighLight().keyWordList

        // For example, a non-empty keyword with an empty title list highlights that keyword. With
        // a non-empty list, the whole list goes to setDMPTitleList and its first entry is
        // highlighted.
        when {
            keyWord.isEmpty() -> {
                titleTv.text = fileName
            }
            FileManagerUtils.isTargetLanguage("si") -> {
                titleTv.text = fileName
            }
            titleList.isEmpty() -> {
                // Passes null instead of leaving a list from an earlier binding of this holder in
                // place.
                titleTv.setDMPTitleList(null)
                titleTv.setTextWithSearch(fileName, keyWord)
            }
            else -> {
                titleTv.setDMPTitleList(titleList)
                titleTv.setTextWithSearch(fileName, titleList.get(0))
            }
        }
    }

    /**
     * Rows of this type never report a drag area.
     */
    override fun isDragArea(event: MotionEvent): Boolean {
        return false
    }
}
