/*
 * Header row that shows a file count, an optional type label and a sort label with an ascending or
 * descending icon. Building the view inflates the layout, looks up the child views, forwards
 * clicks on each image/text pair to listeners set from outside, and hides the type controls. Sort
 * and type text changes are posted to the view's queue rather than applied inline. bindSortAndType
 * reads the saved sort settings for a record mode and passes them on to those same setters.
 */
package com.oplus.filemanager.valmenia.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.valmenia.R
import app.sort.SortPrefs
import textstyle.TextViewStyleHelper
import com.velvatra.common.R as CommonR

class TypeSortEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "TypeSortEntryView"
    }

    /**
     * Looked up from the inflated layout; it is null if the layout has no view with that id.
     */
    var anchorView: View? = null

    @VisibleForTesting
    var countTv: TextView? = null

    @VisibleForTesting
    var typeOrderTv: TextView? = null

    @VisibleForTesting
    var typeOrderImg: ImageView? = null

    @VisibleForTesting
    var sortOrderTv: TextView? = null

    @VisibleForTesting
    var sortOrderImg: ImageView? = null

    /**
     * Clicks on both the sort image and the sort text end up here; while this is null those clicks
     * do nothing.
     */
    @VisibleForTesting
    var sortClickListener: View.OnClickListener? = null

    @VisibleForTesting
    var typeClickListener: View.OnClickListener? = null

    /**
     * Order matters: the views must be found before listeners and visibility are set on them,
     * since both steps go through these fields.
     */
    init {
        initViews()
        bindClickListeners()
        showTypeSort(false)
    }

    /**
     * Inflates with this view as the parent, so the children are attached directly inside this
     * layout.
     */
    fun initViews() {
        View.inflate(context, R.layout.layout_type_sort_entry, this)
        countTv = findViewById(
            R.id.sort_entry_file_count_text
        )
        anchorView =
            findViewById(R.id.anchor_view)
        typeOrderImg =
            findViewById(R.id.type_order_img)
        typeOrderTv = findViewById(
            R.id.type_order_text
        )
        sortOrderImg =
            findViewById(R.id.sort_entry_order_img)
        sortOrderTv = findViewById(
            R.id.sort_entry_order_text
        )
        countTv?.let { TextViewStyleHelper.adaptFontSize(it, 2) }
        typeOrderTv?.let { TextViewStyleHelper.adaptFontSize(it, 2) }
        sortOrderTv?.let { TextViewStyleHelper.adaptFontSize(it, 2) }
        setMarginEnd()
    }

    /**
     * The child views call invoke*, which reads the listener field at click time, so listeners
     * assigned later through the setters still take effect.
     */
    fun bindClickListeners() {
        typeOrderImg?.setOnClickListener { invokeTypeClick(it) }
        typeOrderTv?.setOnClickListener { invokeTypeClick(it) }
        sortOrderImg?.setOnClickListener { invokeSortClick(it) }
        sortOrderTv?.setOnClickListener { invokeSortClick(it) }
    }

    fun invokeSortClick(view: View) {
        sortClickListener?.onClick(view)
    }

    fun invokeTypeClick(view: View) {
        typeClickListener?.onClick(view)
    }

    fun setClickSortListener(sortListener: View.OnClickListener) {
        sortClickListener = sortListener
    }

    fun setClickTypeListener(listener: View.OnClickListener?) {
        typeClickListener = listener
    }

    fun releaseResources() {
    }

    fun resetState() {
    }

    /**
     * The text and icon change runs later on the view's queue, so the label only updates after the
     * current message has finished.
     */
    fun setSortOrder(sortType: Int, isDesc: Boolean) {
        FileLogger.debugWithTag(TAG, "setSortOrder sortType:$sortType isDesc:$isDesc")
        post {
            sortOrderTv?.text = getSortLabel(sortType)
            val iconRes = getSortIconRes(isDesc)
            sortOrderImg?.setImageResource(iconRes)
        }
    }

    fun setTypeOrder(type: String) {
        FileLogger.debugWithTag(TAG, "setTypeOrder type:$type")
        post {
            typeOrderTv?.text = type
        }
    }

    /**
     * Applied immediately, unlike the posted setters; GONE also removes the views from the layout.
     */
    fun showTypeSort(visible: Boolean) {
        FileLogger.debugWithTag(TAG, "showTypeSort $visible")
        typeOrderImg?.visibility = if (visible) View.VISIBLE else View.GONE
        typeOrderTv?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The count text gets a start margin of the list margin and the sort icon an end margin of the
     * wide list margin; reassigning layoutParams asks for a new layout pass.
     */
    fun setMarginEnd() {
        countTv?.let { countTv ->
            (countTv.layoutParams as LayoutParams).setMarginStart(FileImageSizeUtils.getListMargin())
            countTv.layoutParams = countTv.layoutParams
        }
        sortOrderImg?.let { orderImg ->
            (orderImg.layoutParams as LayoutParams).setMarginEnd(FileImageSizeUtils.getWideListMargin())
            orderImg.layoutParams = orderImg.layoutParams
        }
    }

    /**
     * Codes other than those listed, for example 5, fall back to the name label, the same as code
     * 0.
     */
    fun getSortLabel(sortType: Int): String {
        return context.getString(
            when (sortType) {
                0 -> CommonR.string.sort_by_name
                10 -> CommonR.string.sort_by_last_open_time
                2 -> CommonR.string.sort_by_type
                7 -> CommonR.string.sort_by_size
                9 -> CommonR.string.modify_time
                99 -> CommonR.string.sort_by_remain_time
                else -> CommonR.string.sort_by_name
            }
        )
    }

    fun getSortIconRes(isDesc: Boolean): Int {
        return if (isDesc) CommonR.drawable.icon_sort_desc else CommonR.drawable.icon_sort_asc
    }

    /**
     * count is used both to choose the plural form and as the format argument, so a count of 1
     * picks the singular string.
     */
    fun setCountText(
        count: Int,
        pluralRes: Int = CommonR.plurals.search_result_count
    ) {
        countTv?.text = context.resources.getQuantityString(
            pluralRes,
            count,
            count
        )
    }

    /**
     * The sort type is read with the application context and the order by recordMode alone; both
     * values then go through the posted setters.
     */
    fun bindSortAndType(recordMode: String, type: String) {
        val sortType = SortPrefs.getSortType(MyApplication.getAppContext(), recordMode)
        val isDesc = SortPrefs.getSortOrder(recordMode)
        setSortOrder(sortType, isDesc)
        setTypeOrder(type)
    }
}
