/*
 * A bottom-panel fragment where the user picks a label for a label card, previews that label's
 * files and saves or cancels the choice. initView inflates the layout into the panel. It then
 * fetches an activity-scoped LabelCardSettingViewModel, builds the views and toolbar, and
 * subscribes to three LiveData streams. Those streams switch the panel between four states: an
 * empty label list, no label selected, a label with no files, and a file grid. The outside-touch
 * and back-key handlers share one timestamp, so a second action within the double-action window
 * dismisses the panel. Dismissing the dialog finishes the hosting activity.
 */
package com.oplus.filemanager.cardwidget.label.dialog

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.resources2.IdRes
import app.resources2.LayoutRes
import app.resources2.MenuRes
import app.resources2.StringRes
import com.garberex.appcompat.panel.COUIPanelFragment
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.anim.EffectiveAnimationView
import app.base.BaseFileBean
import app.preview2.ItemClickListener
import app.label.LabelData
import app.labels.LabelTextUtil
import app.labels.SpacingItemDecoration
import app.res.ThemeAttrs as ColorRes
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils

class LabelCardSettingPanelFragment : COUIPanelFragment() {

    companion object {
        private const val TAG = "LabelCardSettingPanelFragment"
        /**
         * Window in milliseconds: a second outside tap or back press within 2000 ms of the first
         * dismisses the panel, and a later one only repeats the toast.
         */
        private const val DOUBLE_ACTION_INTERVAL = 2000L
        /**
         * Column count for the file grid, used by both the GridLayoutManager and the spacing
         * decoration, so the two stay aligned.
         */
        private const val SPAN_COUNT = 2
        /**
         * When the reported file count exceeds this, the "more" text and arrow appear. For
         * example, a count of 5 shows them and a count of 4 hides them.
         */
        const val MAX_COUNT = 4
    }

    /**
     * Shared by the outside-touch and back-key handlers. A tap outside followed by a back press
     * within the window therefore also dismisses.
     */
    private var mLastClickTime: Long = 0

    private var settingVM: LabelCardSettingViewModel? = null
    private var labelSettingLayout: LinearLayout? = null
    private var labelNameTv: TextView? = null
    private var labelIconImg: ImageView? = null
    private var moreArrowImg: ImageView? = null
    private var labelMoreTv: TextView? = null
    private var fileRecyclerView: COUIRecyclerView? = null
    private var labelRecyclerView: COUIRecyclerView? = null
    private var adapter: LabelFileAdapter? = null
    private var labelAdapter: LabelListAdapter? = null

    private var noLabelViewStub: ViewStub? = null
    private var emptyViewStub: ViewStub? = null
    private var emptyLabelViewStub: ViewStub? = null
    private var emptyLayout: View? = null
    private var noLabelLayout: View? = null
    private var emptyViewLayout: View? = null
    private var emptyImageView: EffectiveAnimationView? = null

    private var filesRootLayout: View? = null

    /**
     * Captured once in initData and handed to LabelListAdapter at construction. Later selections
     * go through the ViewModel, not this field.
     */
    private var selectId = 0L

    // 是否正在显示标签列表为空的空视图
    private var isShowEmptyView = false
    // 是否是 stop 状态
    private var isStop = false

    /**
     * initData must run before initContentView, because initLabelRecyclerView reads selectId.
     * Observers start last so every view they touch already exists.
     */
    override fun initView(view: View) {
        super.initView(view)
        val contentView = LayoutInflater.from(activity).inflate(
            LayoutRes.card_dialog_label_card_setting,
            null,
            false
        )
        // The inflated layout is attached only when the content view is a ViewGroup. Its views are
        // looked up and wired either way.
        getContentView().let {
            if (it is ViewGroup) {
                it.addView(contentView)
            }
        }
        initData()
        initContentView(contentView)
        startObserver()
    }

    private fun initData() {
        val activity = activity ?: return
        // Scoped to the activity, so the same instance outlives this fragment's view and is shared
        // with anything else in the activity.
        settingVM = ViewModelProvider(activity).get(LabelCardSettingViewModel::class.java)
        // Falls back to 0 when the ViewModel has no selection yet. isNoLabel treats 0 as no label
        // selected.
        selectId = settingVM?.selectedLabelId?.value ?: 0L
        settingVM?.loadLabelList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers are bound to the activity lifecycle rather than the fragment view. Without
        // this they would keep updating views from a destroyed layout.
        removeObservers()
    }

    private fun initContentView(container: View) {
        initPanelViews(container)
        initToolbar()
        initOutSideViewClickListener()
        initOnBackKeyListener()
        initDismissListener()
        initRecyclerView()
        initLabelRecyclerView()
    }

    /**
     * Closing the dialog also finishes the activity and removes its task. The zero transitions
     * suppress the exit animation.
     */
    private fun initDismissListener() {
        (parentFragment as? com.garberex.appcompat.panel.f_2)?.dialog?.let {
            (it as? com.garberex.appcompat.panel.e_2)?.setOnDismissListener {
                FileLogger.errorWithTag(TAG, "Setting dialog dismiss,so activity finish")
                activity?.finishAndRemoveTask()
                activity?.overridePendingTransition(0,0)
            }
        }
    }

    override fun onShow(show: Boolean?) {
        super.onShow(show)
        (parentFragment as? com.garberex.appcompat.panel.f_2)?.dialog?.let {
            (it as? com.garberex.appcompat.panel.e_2)?.P2(
                ColorUtils.getAttrColor(context, ColorRes.couiColorBackgroundElevatedWithCard)
            )
        }
    }

    private fun initEmptyView() {
        // A ViewStub can be inflated only once. The non-null layout reference is the guard that
        // keeps this from inflating a second time.
        if (emptyLayout != null) {
            return
        }
        val emptyStubView = emptyViewStub?.inflate()
        emptyLayout = emptyStubView?.findViewById(IdRes.empty_data_container)
    }

    private fun initEmptyLabelView() {
        // Same one-time inflation guard as initEmptyView, here for the empty label list. The
        // animation view is kept so setEmptyVisible can play it.
        if (emptyViewLayout != null) return
        val emptyStubView = emptyLabelViewStub?.inflate()
        emptyViewLayout = emptyStubView?.findViewById<View>(IdRes.empty_view_layout)
        emptyImageView = emptyStubView?.findViewById<EffectiveAnimationView>(IdRes.empty_iv)
    }

    private fun dismissPanel() {
        FileLogger.warnWithTag(TAG, "dismissPanel")
        (parentFragment as? com.garberex.appcompat.panel.f_2)?.dismiss()
    }

    private fun initLabelRecyclerView() {
        val activity = activity ?: return
        // Starts with an empty list. The labelList observer supplies the labels later.
        labelAdapter = LabelListAdapter(activity, selectId, ArrayList())
        labelAdapter!!.itemClickListener = (object : ItemClickListener<LabelData> {
            override fun onItemClick(view: View, position: Int, data: LabelData) {
                FileLogger.debugWithTag(TAG, "initLabelRecyclerView -> itemClick -> position = $position ; data = $data")
                // The click only forwards the id to the ViewModel; any resulting UI change arrives
                // through the observers.
                settingVM?.selectLabel(data.id)
            }
        })
        labelRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        labelRecyclerView?.adapter = labelAdapter
    }

    private fun initPanelViews(contentView: View) {
        labelSettingLayout = contentView.findViewById(IdRes.label_setting_container)
        labelNameTv = contentView.findViewById(IdRes.label_name)
        labelIconImg = contentView.findViewById(IdRes.label_name_icon)
        moreArrowImg = contentView.findViewById(IdRes.more_arrow)
        labelMoreTv = contentView.findViewById(IdRes.label_files_more)
        fileRecyclerView = contentView.findViewById(IdRes.files_recycler)
        labelRecyclerView = contentView.findViewById(IdRes.label_recycler)
        emptyViewStub = contentView.findViewById(IdRes.empty_layout)
        noLabelViewStub = contentView.findViewById(IdRes.no_label_layout)
        emptyLabelViewStub = contentView.findViewById(IdRes.label_setting_empty_layout)
        filesRootLayout = contentView.findViewById(IdRes.files_root_layout)
    }

    private fun initRecyclerView() {
        val activity = activity ?: return
        adapter = LabelFileAdapter(activity, ArrayList())
        // Files are shown in a two-column grid.
        fileRecyclerView?.layoutManager = GridLayoutManager(activity, SPAN_COUNT)
        fileRecyclerView?.addItemDecoration(
            SpacingItemDecoration(
                SPAN_COUNT
            )
        )
        fileRecyclerView?.setOverScrollEnable(false)
        fileRecyclerView?.adapter = adapter
    }

    private fun initToolbar() {
        // 隐藏 dragView
        dragView.visibility = View.INVISIBLE
        toolbar.run {
            visibility = View.VISIBLE
            title = context.getString(StringRes.card_label_title)
            setIsTitleCenterStyle(true)
            inflateMenu(MenuRes.menu_lable_setting)
            menu.findItem(IdRes.cancel).run {
                // Cancel dismisses without saving.
                setOnMenuItemClickListener {
                    dismissPanel()
                    return@setOnMenuItemClickListener true
                }
            }
            menu.findItem(IdRes.save).run {
                // Save persists the mapping first, then dismisses. Reversing the order would risk
                // losing the save if the dismissal finishes the activity.
                setOnMenuItemClickListener {
                    settingVM?.saveLabelCardMapping()
                    dismissPanel()
                    return@setOnMenuItemClickListener true
                }
            }
            setToolbar(this)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initOutSideViewClickListener() {
        // Only ACTION_UP counts, and every touch event is consumed. For example, an up at t=0
        // shows the toast and records the time, an up at t=1500 dismisses, and an up at t=2500
        // would show the toast again.
        setOutSideViewOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                // 快速点击两次，面板滑出
                if (System.currentTimeMillis() - mLastClickTime > DOUBLE_ACTION_INTERVAL) {
                    Toast.makeText(
                        context,
                        getString(FileManagerStringIds.panel_click_outside_view_toast),
                        Toast.LENGTH_SHORT
                    ).show()
                    (parentFragment as? com.garberex.appcompat.panel.f_2)?.D1()
                    mLastClickTime = System.currentTimeMillis()
                } else {
                    dismissPanel()
                }
            }
            true
        }
    }

    private fun initOnBackKeyListener() {
        // Only the back key's ACTION_UP is handled and consumed. The back key's down event and all
        // other keys return false and pass through.
        setDialogOnKeyListener { _, keyCode, event ->
            FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // 快速点击两次，面板滑出
                if (System.currentTimeMillis() - mLastClickTime > DOUBLE_ACTION_INTERVAL) {
                    Toast.makeText(
                        context,
                        getString(FileManagerStringIds.panel_back_toast),
                        Toast.LENGTH_SHORT
                    ).show()

                    (parentFragment as? com.garberex.appcompat.panel.f_2)?.D1()
                    mLastClickTime = System.currentTimeMillis()
                } else {
                    dismissPanel()
                }
                return@setDialogOnKeyListener true
            }
            return@setDialogOnKeyListener false
        }
        // Registers this fragment with the shared predictive-back helper alongside the key
        // listener.
        PredictiveBackUtils.registerFragmentBackCallback(this)
    }

    private fun startObserver() {
        val activity = activity ?: return
        // Emits the current label's name as a string.
        settingVM?.cardFiles?.observe(activity) { label ->
            setLabelName(label)
        }
        // An empty list shows the empty-label view and hides the settings area. When the list is
        // empty, the adapter keeps whatever labels it had before.
        settingVM?.labelList?.observe(activity) { labels ->
            val isEmpty = labels.isEmpty()
            setEmptyVisible(if (isEmpty) View.VISIBLE else View.GONE)
            if (!isEmpty) {
                labelAdapter?.setLabels(labels)
            }
        }
        // first is the file count and second the file list. A count of 0 shows the no-label view
        // when the selected id is null or 0, and the empty-files view otherwise. Any positive
        // count shows the grid.
        settingVM?.labelInfo?.observe(activity) { pair ->
            if (pair.first == 0) {
                if (isNoLabel()) {
                    showNoLabelView()
                } else {
                    showEmptyView()
                }
            } else {
                showContentView(pair.first, pair.second)
            }
        }
    }

    /**
     * The empty-label layout is inflated lazily, only when first shown. Hiding it before it was
     * ever inflated just restores the settings area and returns early.
     */
    private fun setEmptyVisible(visibility: Int) {
        if (visibility == View.VISIBLE) {
            isShowEmptyView = true
            initEmptyLabelView()
            labelSettingLayout?.visibility = View.GONE
        } else {
            isShowEmptyView = false
            labelSettingLayout?.visibility = View.VISIBLE
        }
        if (emptyViewLayout == null) {
            return
        }
        emptyViewLayout?.visibility = visibility
        if (View.GONE == visibility) {
            return
        }
        // Chooses the night or day animation asset according to the app's dark mode before
        // starting it.
        emptyImageView?.run {
            if (FileManagerUtils.isDarkMode(MyApplication.getAppContext())) {
                setAnimation("empty_label_night.json")
            } else {
                setAnimation("empty_label.json")
            }
            if (!s()) {
                y()
            }
        }
    }

    private fun isNoLabel(): Boolean {
        // Reads the ViewModel's live selection, not the selectId captured at setup, so it reflects
        // clicks made since.
        val num = settingVM?.selectedLabelId?.value
        return LabelCardSettingViewModel.isNullOrZero(num)
    }

    private fun setLabelName(label: String) {
        val noLabel = isNoLabel()
        FileLogger.errorWithTag(TAG, "setLabelName $label 无标签：$noLabel")
        if (noLabel) {
            // With no label selected, the panel title is shown in place of a name. Otherwise the
            // name is truncated by LabelTextUtil.
            labelNameTv?.text = context?.getString(StringRes.card_label_title)
        } else {
            labelNameTv?.text = LabelTextUtil.truncateLabelName(label)
        }
    }

    private fun showEmptyView() {
        FileLogger.errorWithTag(TAG, "showEmptyView")
        initEmptyView()
        labelNameTv?.visibility = View.VISIBLE
        emptyLayout?.visibility = View.VISIBLE
        fileRecyclerView?.visibility = View.GONE
        noLabelLayout?.visibility = View.GONE
        labelIconImg?.visibility = View.VISIBLE
        moreArrowImg?.visibility = View.GONE
        labelMoreTv?.visibility = View.GONE
    }

    /**
     * files may be null and then clears the grid. Unlike the empty state, the arrow and "more"
     * text depend on MAX_COUNT.
     */
    private fun showContentView(count: Int, files: List<BaseFileBean>?) {
        FileLogger.errorWithTag(TAG, "showContentView count:$count")
        emptyLayout?.visibility = View.GONE
        fileRecyclerView?.visibility = View.VISIBLE
        noLabelLayout?.visibility = View.GONE
        labelNameTv?.visibility = View.VISIBLE
        labelIconImg?.visibility = View.VISIBLE
        if (count > MAX_COUNT) {
            labelMoreTv?.visibility = View.VISIBLE
            moreArrowImg?.visibility = View.VISIBLE
        } else {
            labelMoreTv?.visibility = View.GONE
            moreArrowImg?.visibility = View.GONE
        }
        adapter?.setItems(files ?: emptyList())
    }

    private fun initNoLabelView() {
        // Inflates the no-label tip at most once. Name and icon are hidden here at that first
        // inflation, and the tip text is set from the app context.
        if (noLabelLayout != null) {
            return
        }
        val emptyStubView = noLabelViewStub?.inflate()
        labelNameTv?.visibility = View.GONE
        labelIconImg?.visibility = View.GONE
        noLabelLayout = emptyStubView?.findViewById(IdRes.previewSingleTipsLayout)
        noLabelLayout?.run {
            val title = findViewById<TextView>(IdRes.tips)
            title?.text = MyApplication.getAppContext().getString(FileManagerStringIds.unselected_label_card_summary)
        }
    }

    private fun showNoLabelView() {
        FileLogger.errorWithTag(TAG, "showNoLabelView")
        initNoLabelView()
        emptyLayout?.visibility = View.GONE
        fileRecyclerView?.visibility = View.GONE
        noLabelLayout?.visibility = View.VISIBLE
        labelIconImg?.visibility = View.GONE
        moreArrowImg?.visibility = View.GONE
        labelMoreTv?.visibility = View.GONE
    }

    private fun removeObservers() {
        // Removes exactly the three observers registered in startObserver, using the same activity
        // owner.
        val activity = activity ?: return
        settingVM?.cardFiles?.removeObservers(activity)
        settingVM?.labelInfo?.removeObservers(activity)
        settingVM?.labelList?.removeObservers(activity)
    }

    override fun onStart() {
        super.onStart()
        // initData already loaded the list on first creation. The list is reloaded only when
        // returning from a stop, to pick up changes made while the panel was hidden.
        if (isStop) {
            settingVM?.loadLabelList()
        }
        isStop = false
    }

    override fun onStop() {
        super.onStop()
        isStop = true
    }

}
