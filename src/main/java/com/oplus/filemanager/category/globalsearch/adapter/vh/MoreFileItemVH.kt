/*
 * Builds and binds the "more" button shown under a group of search results. bindMoreButton turns
 * the category number into a label with buildMoreLabel. It colours the count and the text before
 * it through highlightCount, sets the button background and click listener, and then applies
 * horizontal margins. The colour helpers choose between theme colours by a boolean, and
 * bindMoreButton passes its isTransparency flag into their isNight parameter. A click logs and
 * starts GlobalSearchMoreActivity with the category and search word.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import app.base.BaseSelectionViewHolder
import com.velvatra.common.utils.ColorUtils
import com.garberex.appcompat.button.COUIButton
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.category.globalsearch.GlobalSearchDimens
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.ui.more.GlobalSearchMoreActivity
import theme.ColorRes
import com.oplus.filemanager.R.color as ColorRes2

class MoreFileItemVH(convertView: View) : BaseSelectionViewHolder(convertView, false) {
    companion object {
        val layoutId: Int
            get() = GlobalSearchLayouts.search_file_more

        /**
         * JvmStatic makes this callable from Java as a plain static method. The listener in
         * bindMoreButton also routes through it, passing the clicked view for its context.
         */
        @JvmStatic
        fun onMoreClick(category: Int, searchWord: String, view: View) {
            FileLogger.infoWithTag("MoreFileItemVH", "moreBtn more button on Click")
            GlobalSearchMoreActivity.start(view.context, category, searchWord)
        }
    }

    @JvmField
    var moreButton: COUIButton

    init {
        moreButton = convertView.findViewById(GlobalSearchViewIds.more_btn)
    }

    // 计算按钮字体颜色
    fun getButtonTextColor(context: Context, isNight: Boolean): Int {
        return if (isNight) ColorUtils.getColor(context, ColorRes.couiColorLabelTertiary)
        else context.getColor(ColorRes2.coui_btn_secondary_text_color)
    }

    // 处理数量、括号及文本逻辑
    fun buildMoreLabel(resId: Int, moreCount: Int): Pair<String, String> {
        val appContext = MyApplication.getAppContext()
        val template = appContext.getString(resId)
        // The template is read once without arguments only to look for "(". With no parenthesis
        // the count gets a leading space, so moreCount 5 gives " +5". With a parenthesis it gives
        // "+5".
        val countText = if (template.indexOf("(") == -1) {
            String.format(" +%d", moreCount)
        } else {
            String.format("+%d", moreCount)
        }
        // Returns the full label and the count piece. highlightCount finds the count piece inside
        // the label to place its colour spans.
        return appContext.getString(resId, countText) to countText
    }

    // 计算数量文本的颜色
    fun getLabelColor(context: Context, isNight: Boolean): Int {
        return if (isNight) ColorUtils.getColor(context, ColorRes.couiColorLabelTertiary)
        else ColorUtils.getColor(context, ColorRes.couiColorLabelSecondary)
    }

    // 设置水平外边距
    fun applyMargins(button: COUIButton) {
        // getDimension gives float pixels, which toInt truncates. The cast requires the button's
        // parent to supply FrameLayout.LayoutParams, or it throws ClassCastException.
        val margin = button.context.resources.getDimension(GlobalSearchDimens.more_button_margin_start_end).toInt()
        val params = button.layoutParams as FrameLayout.LayoutParams
        params.marginStart = margin
        params.marginEnd = margin
        // Assigning layoutParams back makes the view request a layout, so the new margins take
        // effect.
        button.layoutParams = params
    }

    fun bindMoreButton(category: Int, moreCount: Int, isTransparency: Boolean, searchWord: String) {
        // 1. 根据分类设置基础文本
        val (baseText, moreModel) = when (category) {
            1010000 -> buildMoreLabel(FileManagerStringIds.search_result_category_remote_file_more, moreCount)
            2055 -> buildMoreLabel(FileManagerStringIds.search_result_category_local_more, moreCount)
            2056 -> buildMoreLabel(FileManagerStringIds.search_result_category_cloud_more, moreCount)
            2057 -> buildMoreLabel(FileManagerStringIds.search_result_category_thirdapp_more_new, moreCount)
            else -> buildMoreLabel(FileManagerStringIds.search_result_category_local_more, moreCount)
        }

        // 2. 设置背景颜色
        if (isTransparency) {
            val color = ColorUtils.getColor(moreButton.context, ColorRes.couiColorContainer4)
            moreButton.setDrawableColor(color)
        } else {
            val color = ColorUtils.getColor(moreButton.context, ColorRes.couiColorContainer8)
            moreButton.setDrawableColor(color)
        }

        moreButton.text = highlightCount(baseText, moreModel, isTransparency)
        // The listener captures this bind's category and searchWord, and a later bind replaces it.
        moreButton.setOnClickListener { onMoreClick(category, searchWord, it) }

        // 3. 设置外边距（Margin）
        applyMargins(moreButton)
    }

    // 高亮数量并处理文本样式
    fun highlightCount(text: String, countStr: String, isTransparency: Boolean): Spanned {
        return SpannableString(text).apply {
            // indexOf finds the first match. The count is expected to appear in the label because
            // buildMoreLabel formatted it in.
            val start = text.indexOf(countStr)
            val context = moreButton.context!!

            val countTextColor = getLabelColor(context, isTransparency)
            // The count range gets the label colour, and everything before it gets the button text
            // colour. Any text after the count keeps the button's default colour.
            setSpan(ForegroundColorSpan(countTextColor), start, start + countStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val moreTextColor = getButtonTextColor(context, isTransparency)
            setSpan(ForegroundColorSpan(moreTextColor), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
