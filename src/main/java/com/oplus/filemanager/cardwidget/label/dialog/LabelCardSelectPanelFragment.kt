/*
 * Shows a bottom-sheet panel listing every label so the user can pick the one a label card
 * displays. It reads and writes that choice through a LabelCardSettingVM shared with the host
 * activity. On open, the panel reads the current label id, builds the adapter around it, and asks
 * the view model to load all labels; the list fills in when they arrive. Picking a label, pressing
 * back, tapping cancel or double-tapping outside closes the panel. In widget mode, closing
 * dismisses the whole sheet and destroying the panel finishes the activity; otherwise it returns
 * to the sheet's first panel.
 */
package com.oplus.filemanager.cardwidget.label.dialog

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
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import r8.R
import v8.LabelItem

class LabelCardSelectPanelFragment : COUIPanelFragment() {

    companion object {
        private const val TAG = "LabelCardSettingPanelFragment"
        private const val SELECT_ID = "select_id"
        private const val DOUBLE_ACTION_INTERVAL = 2000L
    }

    /**
     * Time of the last outside tap that showed the hint toast; starts at 0, so the first outside
     * tap always shows the toast.
     */
    private var mLastClickTime: Long = 0

    private var labelRecyclerView: COUIRecyclerView? = null

    private var adapter: LabelListAdapter? = null

    /**
     * The label id current when the panel opened, given to the adapter as its selected item; 0
     * when the view model has none yet.
     */
    private var selectId: Long = 0

    private var settingVM: LabelCardSettingVM? = null

    /**
     * initData must run before initContentView so selectId is set when the adapter is built, and
     * startObserver runs last so the adapter already exists when labels arrive.
     */
    override fun initView(view: View) {
        super.initView(view)

        val inflater = LayoutInflater.from(activity)
        val rootView = inflater.inflate(R.layout.card_dialog_label_select, null, false)
        (contentView as? ViewGroup)?.addView(rootView)

        initData()
        initContentView(rootView)
        startObserver()
    }

    private fun dismissPanel() {
        val parentFragment = parentFragment ?: return
        if (parentFragment !is COUIBottomSheetDialogFragment) return
        parentFragment.dismiss()
    }

    private fun initContentView(view: View) {
        findViews(view)
        initToolbar()
        initOutSideViewClickListener()
        initOnBackKeyListener()
        initRecyclerView()
    }

    private fun initData() {
        val context = activity ?: return
        // Scoped to the activity rather than this fragment, so the settings screen and this panel
        // share one instance and one selected label.
        settingVM = ViewModelProvider(context)[LabelCardSettingVM::class.java]
        selectId = settingVM?.labelIdLiveData?.value ?: 0
        settingVM?.loadAllLabels()
    }

    private fun initRecyclerView() {
        val context = activity ?: return
        adapter = LabelListAdapter(context, selectId, mutableListOf()).apply {
            setItemClickListener(object : ItemClickListener<LabelItem> {
                // In widget mode the choice is saved at once because the panel is the whole
                // interaction; otherwise only the view model's live value changes and saving is
                // left to other code.
                override fun onItemClick(view: View, position: Int, data: LabelItem) {
                    settingVM?.selectLabel(data.id)
                    if (settingVM?.isWidgetMode == true) {
                        settingVM?.saveLabelMapping() // 桌面卡片直接保存
                    }
                    popStack()
                }
            })
        }
        labelRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        labelRecyclerView?.adapter = adapter
    }

    private fun initToolbar() {
        // Hides the drag handle and shows the toolbar in its place; the cancel menu item closes
        // the panel without changing the selection.
        dragView.visibility = View.INVISIBLE
        toolbar.visibility = View.VISIBLE
        toolbar.title = toolbar.context.getString(R.string.card_select_label)
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(R.menu.menu_lable_select)
        toolbar.menu.findItem(R.id.cancel).setOnMenuItemClickListener {
            popStack()
            true
        }
        this.toolbar = toolbar
    }

    /**
     * Widget mode has no first panel to go back to, so the whole sheet is dismissed; otherwise
     * control returns to the sheet's first panel. Does nothing if the parent is not a
     * COUIBottomSheetDialogFragment.
     */
    private fun popStack() {
        if (settingVM?.isWidgetMode == true) {
            dismissPanel()
        } else {
            val parentFragment = parentFragment ?: return
            if (parentFragment !is COUIBottomSheetDialogFragment) return
            parentFragment.backToFirstPanel()
        }
    }

    /**
     * The observer is registered with the activity as lifecycle owner, so it would outlive this
     * view unless removed here.
     */
    private fun removeObservers() {
        val context = activity ?: return
        settingVM?.allLabelsLiveData?.removeObservers(context)
    }

    private fun startObserver() {
        val context = activity ?: return
        settingVM?.allLabelsLiveData?.observe(context) {
            adapter?.apply {
                setLabels(it)
            }
        }
    }

    private fun findViews(view: View) {
        labelRecyclerView = view.findViewById(R.id.label_recycler)
    }

    /**
     * Tints the sheet background each time this panel is shown, only when the parent's dialog is a
     * COUIBottomSheetDialog.
     */
    override fun onShow(prevTarget: Boolean?) {
        super.onShow(prevTarget)
        (parentFragment as? COUIBottomSheetDialogFragment)?.dialog?.takeIf { it is COUIBottomSheetDialog }?.let {
            (it as COUIBottomSheetDialog).setPanelBackgroundTintColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorSurfaceWithCard))
        }
    }

    private fun initOnBackKeyListener() {
        // Acts only on key release so one back press closes the panel once, then returns false.
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                popStack()
            }
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initOutSideViewClickListener() {
        // Two outside taps within DOUBLE_ACTION_INTERVAL close the panel. For example, a tap at
        // t=10000 ms shows the toast and records the time; a tap at t=11500 ms (1500 ms later)
        // dismisses; a tap at t=12500 ms instead (2500 ms later) shows the toast again. Returning
        // true consumes every touch.
        setOutSideViewOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - mLastClickTime > DOUBLE_ACTION_INTERVAL) {
                    Toast.makeText(context, getString(R.string.panel_click_outside_view_toast), Toast.LENGTH_SHORT).show()
                    (parentFragment as? COUIBottomSheetDialogFragment)?.doFeedbackAnimation()
                    mLastClickTime = System.currentTimeMillis()
                } else {
                    dismissPanel()
                }
            }
            true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (settingVM?.isWidgetMode == true) {
            activity?.finish() // 桌面卡片模式下关闭 Activity
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeObservers()
    }
}
