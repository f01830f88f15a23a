/*
 * A sort header row: it inflates its own layout, shows a result count, and shows the current sort
 * type as text and an ascending or descending icon. Construction runs initViews and then
 * bindClickListeners, because listeners can only attach once findViewById has found the child
 * views. Clicks on either the order icon or the order text are forwarded to one shared
 * clickListener. setDefaultOrder reads the saved type and order from SortPrefs for a record mode,
 * and setSortOrder shows them.
 */
package com.velvatra.common.sort

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import app.sort.SortPrefs
import com.garberex.appcompat.textutil.COUIChangeTextUtil

class SortEntryView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Both order views forward clicks here; while it is null, those clicks are ignored.
     */
    var clickListener: View.OnClickListener? = null

    var countTv: TextView? = null

    var sortOrderImg: ImageView? = null

    var sortOrderTv: TextView? = null

    /**
     * There is no Context-only constructor, so code that builds this view must pass an
     * AttributeSet, which may be null.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        initViews()
        bindClickListeners()
    }

    /**
     * INVISIBLE rather than GONE keeps their space, so the ConstraintLayout constraints stay the
     * same.
     */
    fun hideSortOrderViews() {
        sortOrderImg?.visibility = View.INVISIBLE
        sortOrderTv?.visibility = View.INVISIBLE
    }

    @DrawableRes
    fun getSortIconRes(isDesc: Boolean): Int {
        return if (isDesc) DrawableResources.icon_sort_desc else DrawableResources.icon_sort_asc
    }

    /**
     * Unlisted values fall back to the name label: 7 gives the sort_by_size string, while 5 gives
     * sort_by_name, the same as 0.
     */
    fun getSortTypeName(sortType: Int): String {
        @StringRes val resId = when (sortType) {
            2 -> FileManagerStringIds.sort_by_type
            99 -> FileManagerStringIds.sort_by_remain_time
            7 -> FileManagerStringIds.sort_by_size
            10 -> FileManagerStringIds.sort_by_last_open_time
            9 -> FileManagerStringIds.modify_time
            0 -> FileManagerStringIds.sort_by_name
            20 -> FileManagerStringIds.taken_time
            else -> FileManagerStringIds.sort_by_name
        }
        return context.getString(resId)
    }

    fun bindClickListeners() {
        sortOrderImg?.setOnClickListener { 
            dispatchClick(it)
        }
        sortOrderTv?.setOnClickListener { 
            dispatchClick(it)
        }
    }
    
    /**
     * The layout is inflated with this view as its parent, so the child views are found directly
     * on it.
     */
    fun initViews() {
        View.inflate(context, LayoutResources.layout_sort_entry, this)
        countTv = findViewById(IdResources.sort_entry_file_count_text)
        sortOrderImg = findViewById(IdResources.sort_entry_order_img)
        sortOrderTv = findViewById(IdResources.sort_entry_order_text)
        // The count and order text get the same font-size adaptation level.
        countTv?.let { 
            COUIChangeTextUtil.adaptFontSize(it, 2)
        }
        sortOrderTv?.let {
            COUIChangeTextUtil.adaptFontSize(it, 2)
        }
        applyMargins()
    }

    fun dispatchClick(view: View) {
        clickListener?.onClick(view)
    }

    fun reset() {

    }

    /**
     * count is passed twice: once to choose the plural form and once as the format argument, so 1
     * selects the singular string with "1" filled in.
     */
    fun setCountText(count: Int, @PluralsRes format: Int = StringResources.search_result_count) {
        countTv?.text = context.resources.getQuantityString(format, count, count)
    }

    @JvmName("setClickSortListener")
    fun setClickSortListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    @JvmName("setDefaultOrder")
    fun setDefaultOrder(recordMode: String) {
        // The sort type is read using the application context, not this view's context.
        setSortOrder(SortPrefs.getSortType(MyApplication.getAppContext(),recordMode), SortPrefs.getSortOrder(recordMode))
    }

    @JvmName("setSortOrder")
    fun setSortOrder(sortType: Int, isDesc: Boolean) {
        FileLogger.debugWithTag(TAG, "setSortOrder sortType:$sortType isDesc:$isDesc")
        // Posting defers the text and icon update to the view's message queue, so a call made
        // before the view is attached still takes effect once it is attached.
        post {
            sortOrderTv?.text = getSortTypeName(sortType)
            @DrawableRes val iconRes = getSortIconRes(isDesc)
            sortOrderImg?.setImageResource(iconRes)
        }
    }

    fun applyMargins() {
        countTv?.let {
            // The cast assumes the inflated children have ConstraintLayout params; any other
            // parent type would throw here.
            val layoutParams = it.layoutParams as LayoutParams
            layoutParams.marginStart = FileImageSizeUtils.getListMargin()
            // The params are assigned back so that the new margin triggers a layout pass.
            it.layoutParams = layoutParams
        }
        sortOrderImg?.let {
            val layoutParams = it.layoutParams as LayoutParams
            layoutParams.marginEnd = FileImageSizeUtils.getWideListMargin()
            it.layoutParams = layoutParams
        }

    }

    companion object {
        private const val TAG = "SortEntryView"
    }
}
