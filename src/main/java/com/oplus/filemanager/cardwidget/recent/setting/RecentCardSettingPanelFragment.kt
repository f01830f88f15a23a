/*
 * Shows a bottom-sheet panel listing recent-file preview items, lets the user pick one, and then
 * saves or discards the choice through an activity-scoped view model. initView inflates the layout
 * and gets the view model, which starts loading. It then wires the toolbar, the touch, key and
 * dismiss handlers and the list. Last, it observes the recent list, so each emission refreshes the
 * adapter with the current selection. Back presses and taps outside the sheet share one timestamp:
 * the first action shows a toast, and a second within two seconds dismisses. Any dismissal of the
 * dialog finishes the activity, and a restart after onStop reloads the list.
 */
package com.oplus.filemanager.cardwidget.recent.setting

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.preview2.ItemClickListener
import app.recentcard.ui.RecentCardSettingViewModel
import app.recentcard.ui.RecentListAdapter
import app.recentcard.ui.RecentPreviewItemDecoration
import app.resources2.IdRes
import app.resources2.LayoutRes
import app.resources2.MenuRes
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem
import app.res.ThemeAttrs as ColorRes
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils

class RecentCardSettingPanelFragment : COUIPanelFragment() {

    companion object {
        private const val TAG = "RecentCardSettingPanelFragment"
        /**
         * Window in milliseconds within which a second back press or outside tap dismisses instead
         * of warning.
         */
        private const val DOUBLE_ACTION_INTERVAL = 2000L
        private const val SPAN_COUNT = 2
        const val MAX_COUNT = 4
    }

    private var allCategoryRecyclerView: COUIRecyclerView? = null
    private var recentCardSettingViewModel: RecentCardSettingViewModel? = null
    private var allListAdapter: RecentListAdapter? = null
    /**
     * Shared by the back-key and outside-touch handlers. Starting at 0 means the first action
     * always lands in the warning branch, because the current time minus 0 far exceeds 2000.
     */
    private var lastClickTime: Long = 0

    /**
     * Set in onStop and cleared in onStart, so onStart can tell a restart from the first start.
     */
    private var isStop: Boolean = false

    /**
     * Does nothing when the parent fragment is not a COUIBottomSheetDialogFragment.
     */
    private fun dismissPanel() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    /**
     * initPanelView must run before initRecycler, because it assigns the recycler view that
     * initRecycler configures.
     */
    private fun initContentView(view: View) {
        initPanelView(view)
        initToolbar()
        initOutSideViewClickListener()
        initOnBackKeyListener()
        initDismissListener()
        initRecycler()
    }

    /**
     * The view model is scoped to the activity, so its state is shared with anything else using
     * that activity. If the fragment is detached, it stays null and every later view-model call is
     * skipped.
     */
    private fun initData() {
        val activity = this.activity ?: return
        recentCardSettingViewModel = ViewModelProvider(activity).get(RecentCardSettingViewModel::class.java)
        recentCardSettingViewModel?.loadRecentList()
    }

    private fun initDismissListener() {
        val dialog = (parentFragment as? COUIBottomSheetDialogFragment)?.dialog as? COUIBottomSheetDialog
        dialog?.setOnDismissListener {
            FileLogger.debugWithTag(TAG, "Setting dialog dismiss,so activity finish")
            // Because this listener fires on every dismissal, save, cancel, back and outside taps
            // all end by finishing the activity.
            activity?.finish()
        }
    }

    private fun initOnBackKeyListener() {
        setDialogOnKeyListener { _, keyCode, event ->
            FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
            // Acting only on ACTION_UP counts each press once. The handler returns true for every
            // key, so all keys are consumed, not only back.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // The first press only warns; a second press within the interval closes the panel
                if (System.currentTimeMillis() - lastClickTime > DOUBLE_ACTION_INTERVAL) {
                    Toast.makeText(
                        context,
                        ResourceUtils2.getStringRes(FileManagerStringIds.panel_back_toast),
                        Toast.LENGTH_SHORT
                    ).show()
                    (parentFragment as? COUIBottomSheetDialogFragment)?.D1()
                    lastClickTime = System.currentTimeMillis()
                } else {
                    dismissPanel()
                }
            }

            true
        }
        PredictiveBackUtils.registerFragmentBackCallback(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initOutSideViewClickListener() {
        // Because the timestamp is shared, a back press followed by an outside tap within two
        // seconds also dismisses.
        setOutSideViewOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastClickTime > DOUBLE_ACTION_INTERVAL) {
                    Toast.makeText(
                        context,
                        ResourceUtils2.getStringRes(FileManagerStringIds.panel_click_outside_view_toast),
                        Toast.LENGTH_SHORT
                    ).show()
                    (parentFragment as? COUIBottomSheetDialogFragment)?.D1()
                    lastClickTime = System.currentTimeMillis()
                } else {
                    dismissPanel()
                }
            }

            // Every touch outside the sheet is consumed, whatever its action.
            return@setOutSideViewOnTouchListener true
        }
    }

    private fun initPanelView(view: View) {
        allCategoryRecyclerView = view.findViewById(IdRes.all_recycler_view)
    }

    private fun initRecycler() {
        val activity = this.activity ?: return
        // The adapter starts with the selection known at this moment and an empty list. The
        // recent-list observer fills in the items later.
        allListAdapter = RecentListAdapter(
            activity,
            recentCardSettingViewModel?.selectedPreviewItemLiveData?.value,
            mutableListOf()
        )
        allListAdapter?.itemClickListener = (object : ItemClickListener<RecentPreviewItem> {
            override fun onItemClick(view: View, position: Int, data: RecentPreviewItem) {
                // Only the view model is told here. The adapter picks up the selection when the
                // observer copies it on the next list emission.
                recentCardSettingViewModel?.selectRecentItem(data)
            }
        })
        allCategoryRecyclerView?.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            addItemDecoration(RecentPreviewItemDecoration())
            adapter = allListAdapter
            setOverScrollEnable(false)
        }
    }

    private fun initToolbar() {
        // The drag handle is hidden and the toolbar takes its place as the sheet header.
        dragView.visibility = View.INVISIBLE
        toolbar.apply {
            visibility = View.VISIBLE
            title = context.getString(FileManagerStringIds.label_add_recent_file_title)
            setIsTitleCenterStyle(true)
            inflateMenu(MenuRes.menu_lable_setting)
            menu.findItem(IdRes.cancel).setOnMenuItemClickListener {
                dismissPanel()
                true
            }
            menu.findItem(IdRes.save).setOnMenuItemClickListener {
                // The mapping is saved before dismissing, because the dismissal finishes the
                // activity.
                recentCardSettingViewModel?.saveRecentCardMapping()
                dismissPanel()
                true
            }
        }
        setToolbar(toolbar)
    }

    private fun removeObservers() {
        recentCardSettingViewModel?.recentListLiveData?.removeObservers(viewLifecycleOwner)
    }

    private fun startObserver() {
        // Tied to the view lifecycle. The selection is re-read before the items are replaced, so
        // the highlight matches the view model's current choice.
        recentCardSettingViewModel?.recentListLiveData?.observe(viewLifecycleOwner) {
            allListAdapter?.previewItem = recentCardSettingViewModel?.selectedPreviewItemLiveData?.value
            allListAdapter?.updateItems(it)
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        FileLogger.debugWithTag(TAG, "initView")
        // Inflated without a parent and then added to contentView. If contentView is not a
        // ViewGroup, the layout is still initialized but never attached.
        val rootView = LayoutInflater.from(activity).inflate(LayoutRes.recent_card_setting_layout, null, false)
        (contentView as? ViewGroup)?.addView(rootView)
        // Order matters. initData must come first because initRecycler reads the view model's
        // selection, and startObserver comes last because it feeds the adapter.
        initData()
        initContentView(rootView)
        startObserver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeObservers()
    }

    override fun onShow(state: Boolean?) {
        super.onShow(state)
        (parentFragment as? COUIBottomSheetDialogFragment)?.dialog?.let {
            (it as? COUIBottomSheetDialog)?.also { panelDialog ->
                panelDialog.P2(ColorUtils.getAttrColor(context, ColorRes.couiColorBackgroundElevatedWithCard))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The first start skips this, since initData already loaded the list. Only a return from
        // the stopped state reloads it.
        if (isStop) {
            recentCardSettingViewModel?.loadRecentList()
        }
        isStop = false
    }

    override fun onStop() {
        super.onStop()
        isStop = true
    }
}
