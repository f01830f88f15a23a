/*
 * A search-box view that acts only as a tap target: its inner text field is made unfocusable with
 * no input type, and a click on the whole view logs, records a statistics event and starts the
 * global search screen. At construction it looks up child views, applies the showRecord and
 * recordIcon XML attributes, then installs click listeners. Once attachToAppBar is called, each
 * AppBarLayout offset change is turned into a 0 to 1 collapse fraction that shrinks the view and
 * shifts it upward. The animing flag pauses that resizing until the app bar reports full collapse.
 */
package com.oplus.filemanager.main.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garberex.appcompat.searchview.COUISearchViewAnimate
import com.google.android.material.appbar.AppBarLayout
import com.velvatra.common.MyApplication as AppContextProvider
import com.oplus.filemanager.action.CategoryGlobalSearchAction
import kotlin.math.abs
import main.R
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StatisticsUtils
import common.R as CommonR

/**
 * 主页搜索入口视图。
 *
 * 它的核心职责是：
 * 1. 控制录音按钮、搜索提示文本等简单的UI元素。
 * 2. 在被点击时，打开全局搜索界面。
 * 3. 随 AppBarLayout 的滚动折叠/展开自身。
 */
class SearchEntryView(context: Context, attrs: AttributeSet?) : COUISearchViewAnimate(context, attrs) {

    /** 搜索框根布局 */
    var rootLayout: ConstraintLayout? = null

    /** 搜索图标 */
    private var searchIcon: ImageView? = null

    /** 搜索提示文本 */
    var hintText: TextView? = null

    /** 录音按钮 */
    var recordImg: ImageView? = null

    /** AppBarLayout 当前的滚动比例 */
    private var scrollFraction: Float = 0f

    /** 动画进行中时不响应滚动偏移 */
    var animing: Boolean = false

    /**
     * Child views are looked up first so that the attribute and listener steps, which use only
     * null-safe calls, act on whatever views were found.
     */
    init {
        bindViews()
        applyAttributes(context, attrs)
        initClickListeners()
    }

    /** 让搜索提示文本占满剩余宽度 */
    fun expandHintText() {
        // This has an effect only when the parent is a LinearLayout; otherwise the cast yields
        // null and nothing changes.
        val layoutParams = hintText?.layoutParams
        (layoutParams as? LinearLayout.LayoutParams)?.apply {
            // Width 0 with weight 1 lets the hint take all space left over by its siblings in the
            // row.
            width = 0
            weight = 1f
            hintText?.layoutParams = this
        }
    }

    /** 初始化视图，查找并缓存所有必要的子视图。 */
    fun bindViews() {
        rootLayout = findViewById(R.id.coui_search_view_wrapper)
        searchIcon = findViewById(R.id.animated_search_icon)
        searchIcon?.apply {
            isClickable = false
            isEnabled = false
            contentDescription = context?.resources?.getString(CommonR.string.search_hide_text)
        }
        // 存在根布局时调整提示文本宽度
        rootLayout?.let {
            expandHintText()
        }
        // 禁用内部输入框的焦点和输入，此视图仅作为入口点。
        searchView?.searchAutoComplete?.apply {
            setFocusable(View.NOT_FOCUSABLE)
            inputType = EditorInfo.TYPE_NULL
        }
    }

    /** 从 XML 属性集中读取并应用自定义属性（recordIcon, showRecord）。 */
    fun applyAttributes(context: Context, attrs: AttributeSet?) { // 1. 获取自定义属性的类型化数组
        // The showRecord attribute defaults to false, so the record button is GONE unless the XML
        // sets it to true.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchEntryView)

        // 2. 应用录音图标
        if (typedArray.hasValue(R.styleable.SearchEntryView_recordIcon)) {
            recordImg?.setImageDrawable(typedArray.getDrawable(R.styleable.SearchEntryView_recordIcon))
        }

        // 3 设置按钮显示
        setRecordVisible(typedArray.getBoolean(R.styleable.SearchEntryView_showRecord, false))

        // 4. 回收 TypedArray 以释放资源
        typedArray.recycle()
    }

    /** 为视图设置点击事件监听器。*/
    fun initClickListeners() {
        this.isClickable = true // 整个视图可点击，用于打开搜索界面

        // 点击整个视图时，打开全局搜索界面。
        setOnClickListener { openGlobalSearch() }

        // 点击录音ic时，触发录音入口回调。
        recordImg?.setOnClickListener { openBreenoActivity() }
    }

    /** 打开全局搜索页面。*/
    fun openGlobalSearch() {
        Logger.d(TAG, "start to global search activity")
        StatisticsUtils.onCommon(
            AppContextProvider.getAppContext(),
            "action_search"
        )
        // The view's context must be an Activity, or this cast throws ClassCastException.
        CategoryGlobalSearchAction.startGlobalSearch(context as Activity)
    }

    /**
     * Breeno 语音录入入口的点击回调，目前仅记录日志。
     */
    fun openBreenoActivity() {
        Logger.d(TAG, "start to breeno activity")
    }

    /**
     * 重写 [setEnabled] 函数。
     *
     *   当视图的启用状态改变时，不仅要更新自身，还要同步更新
     *   录音按钮 ([recordImg]) 的启用状态。
     *
     * @param enabled `true` 表示启用，`false` 表示禁用。
     */
    override fun setEnabled(enabled: Boolean) {
        // The record button is kept in the same enabled state as the whole entry.
        super.setEnabled(enabled)
        recordImg?.apply {
            setEnabled(enabled)
        }
    }

    /**
     * 显示/隐藏的 Breeno 语音录入入口
     * [show] 为 true 表示显示，false 表示隐藏
     */
    fun setRecordVisible(show: Boolean) {
        recordImg?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Reads the dimension through the application context's resources, not through this view's
     * context.
     */
    fun getDimensionSize(id: Int): Int =
        AppContextProvider.getAppContext().resources.getDimensionPixelSize(id)

    /**
     * A fraction of 0 means fully expanded and 1 means fully collapsed. For example, with a
     * search_view_height of 40px and a fraction of 0.25, the height is 30px and the top margin is
     * -10px. At 1 the height is 0 and the margin is -40px.
     */
    fun applyOffset(fraction: Float) {
        if (animing) return
        val start = 0f          // 折叠高度
        val end = getDimensionSize(R.dimen.search_view_height).toFloat() // 展开高度

        layoutParams.height = (start + (end - start) * (1 - fraction)).toInt()

        (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            (end * (fraction - 1)).toInt()
    }

    fun attachToAppBar(appBarLayout: AppBarLayout?) {
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            var realRatio: Float
            // A zero scroll range is skipped, which avoids dividing by zero. For example, an
            // offset of -60 with a range of 120 gives a ratio of 0.5.
            if (layout != null && appBarLayout.totalScrollRange != 0) {
                realRatio = abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange
                // A repeated ratio returns early, so the layout params are not rewritten
                // needlessly.
                if (scrollFraction == realRatio) return@OnOffsetChangedListener
                this.scrollFraction = realRatio
                applyOffset(realRatio)
                // Full collapse clears animing, even though applyOffset just ignored this event,
                // so the events that follow resize the view again.
                if (realRatio == 1f) {
                    this.animing = false
                }
            }
        })
    }

    companion object {
        private const val TAG = "SearchEntryView"
    }
}
