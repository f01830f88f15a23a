/*
 * Shows a panel that lists the entries in the shared AddFilePanelViewModel's filteredFiles, lets
 * the user deselect them, and passes the remaining list to addFileClickCallback. initView inflates
 * the layout and then sets things up in a fixed order: views, view model, back handling, observer,
 * then data binding. The adapter reports selection changes to filterFiles. The observer on
 * filteredFiles then updates the title and button, and calls selectFileDialogInterface once the
 * list is empty. The close item and the back key go to that same listener.
 */
package com.oplus.filemanager.addfilepanel.ui

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.e_2
import com.garberex.appcompat.panel.f_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.oplus.filemanager.R.plurals as PluralIds
import com.velvatra.common.FileManagerStringIds as StringIds
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.utils.FileLogger as LogUtils
import buttonwrap.VerticalButtonWrap
import com.oplus.filemanager.R.attr as ColorRes
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import app.addfile.ViewIds
import app.addfile.LayoutIds
import app.addfile.MenuIds
import filepanel.AddFilePanelViewModel
import settings.entry.ConfigEntry
import kotlin.properties.Delegates

class SelectedFilePanelFragment : COUIPanelFragment() {
    private var rootView: ViewGroup? = null
    private var toolBar: COUIToolbar? = null
    private var addFileBtn: COUIButton? = null
    private var recycleView: COUIRecyclerView? = null
    private var selectFileDialogInterface: AddFilePanelActionListener? = null
    private var addFilePanelViewModel: AddFilePanelViewModel? = null
    private var adapter: SelectedFileListAdapter? = null
    private var buttonDivider: View? = null
    private var contentLayout: RelativeLayout? = null
    var mCurrentPath: String = ""
    private var verticalButtonWrap: VerticalButtonWrap? = null
    /**
     * Defaults to a no-op. The add button passes it the current filteredFiles value.
     */
    var addFileClickCallback: ((List<ConfigEntry>) -> Unit) = {}
    var title: String? = null
    /**
     * Must be assigned before initView runs, because initContentView reads it to build the
     * adapter. Reading it unset throws IllegalStateException.
     */
    var lifeCycle: Lifecycle by Delegates.notNull()

    companion object {
        private const val TAG = "SelectedFilePanelFragment"
    }

    private fun getLayoutResId(): Int {
        return LayoutIds.selected_file_panel_dialog
    }

    private fun initContentView(view: View) {
        LogUtils.debugWithTag(TAG, "initContentView")
        hideDragView()
        val toolbar: COUIToolbar? = view.findViewById(ViewIds.toolbar)
        toolBar = toolbar
        toolbar?.let {
            it.setTitle(
                activity?.resources
                    ?.getString(StringIds.label_add_recent_file_title)
            )
        }
        val addFileBtn1 = view.findViewById<COUIButton>(ViewIds.btn_add_file)
        // Wraps the add button and is released in onDestroy.
        verticalButtonWrap = VerticalButtonWrap(addFileBtn1, 0)
        addFileBtn = addFileBtn1
        rootView = view.findViewById(ViewIds.dialog_layout)
        // Stays null if the fragment has no activity, so every later adapter call does nothing.
        adapter = activity?.let {
            SelectedFileListAdapter(
                it,
                lifeCycle
            )
        }
        recycleView = view.findViewById(ViewIds.add_file_recycle_view)
        // The button starts disabled. updateToolbarTitle enables it once the list holds at least
        // one entry.
        addFileBtn?.isEnabled = false
        // 设置分割线
        val divider = view.findViewById<View>(ViewIds.button_divider)
        divider.alpha = 1.0f
        buttonDivider = divider
        contentLayout = view.findViewById(ViewIds.content_layout)
    }

    private fun initData() {
        val layoutManager = LinearLayoutManager(activity)
        recycleView?.layoutManager = layoutManager
        toolBar?.apply {
            visibility = View.VISIBLE
            // Sets the title from the current size before the observer fires. A null size keeps
            // the title set in initContentView.
            updateToolbarTitle(addFilePanelViewModel?.filteredFiles?.value?.size)
            setIsTitleCenterStyle(true)
            inflateMenu(MenuIds.selected_file_panel_dialog_menu_bar)
            menu.findItem(ViewIds.close).setOnMenuItemClickListener {
                selectFileDialogInterface?.onActionTriggered()
                true
            }
        }
        recycleView?.adapter = adapter
        recycleView?.addItemDecoration(COUIRecyclerView.b_2(context))
        recycleView?.setForceDarkAllowed(false)
        adapter?.apply {
            // Each selection change sends the set of selected timestamps to filterFiles. That
            // updates filteredFiles, and the observer refreshes the title or closes the panel.
            selectionListener = object : SelectedFileListAdapter.SelectionListener {
                override fun onSelectionChanged(listSelect: Set<Long>) {
                    addFilePanelViewModel?.filterFiles(listSelect)
                }
            }
        }
        addFileBtn?.apply {
            setOnClickListener {
                // If filteredFiles has no value, the click does nothing.
                addFileClickCallback(addFilePanelViewModel?.filteredFiles?.value ?: return@setOnClickListener)
            }
        }
        // Binds the list as it stands now, with every entry marked selected by setData.
        addFilePanelViewModel?.filteredFiles?.value?.let { setData(it) }
    }

    private fun initOnBackKeyListener() {
        setDialogOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            LogUtils.debugWithTag(TAG, "onKey keyCode:" + keyCode + " event:" + event)
            // Only the up event calls the listener and is consumed, so one press triggers it once.
            // Down events return false and take default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    selectFileDialogInterface?.onActionTriggered();
                    return@OnKeyListener true
                }
            }
            return@OnKeyListener false
        })
        // Also registers the fragment for predictive back.
        PredictiveBackUtils.registerFragmentBackCallback(this@SelectedFilePanelFragment)
    }

    private fun initViewModel(act: FragmentActivity) {
        addFilePanelViewModel = ViewModelProvider(act)[AddFilePanelViewModel::class.java]
    }

    private fun setData(list: List<ConfigEntry>) {
        val dataList = mutableListOf<ConfigEntry>()
        dataList.addAll(list)
        adapter?.setData(dataList, ArrayList<Any>())
        // Keys are timestamps, so an entry without one starts unselected. LinkedHashSet keeps list
        // order and merges duplicates: two entries sharing a timestamp give one key.
        val keySet = LinkedHashSet<Long>()
        list.forEach { toAdd ->
            toAdd.timestamp?.let { keySet.add(it) }
        }
        adapter?.selectedKeys = keySet
    }

    private fun startObserver() {
        // Removes earlier observers first, so repeated calls don't stack them.
        addFilePanelViewModel?.filteredFiles?.removeObservers(this)
        addFilePanelViewModel?.filteredFiles?.observe(this) {
            if (it == null) {
                return@observe
            }
            updateToolbarTitle(it.size)
            // An empty list, for example after every entry is deselected, hands control to the
            // listener.
            if (it.size <= 0) {
                selectFileDialogInterface?.onActionTriggered()
            }
        }
    }

    private fun updateToolbarTitle(size: Int?) {
        // A null size leaves the title and the button unchanged.
        size?.apply {
            if (this > 0) {
                // For example, size 3 gives the plural string with 3 formatted in, and the button
                // is enabled.
                toolBar?.title =
                    MyApplication.getContext().getResources().getQuantityString(PluralIds.mark_selected_items_new, this, this)
                addFileBtn?.isEnabled = true
            } else {
                toolBar?.title = activity?.getString(StringIds.label_add_recent_file_title)
                addFileBtn?.isEnabled = false
            }
        }
    }

    override fun initView(view: View) {
        // Without an activity, none of the setup runs.
        activity?.apply {
            val layoutInflater = LayoutInflater.from(this)
            val layoutResId = getLayoutResId()
            val customizedView = layoutInflater.inflate(layoutResId, null, false)
            customizedView?.let {
                // If contentView is not a ViewGroup, the inflated view is not attached, but the
                // rest of the setup still runs on it.
                val contentViewHolder = contentView as? ViewGroup
                contentViewHolder?.addView(customizedView)
                initContentView(it)
                // The view model is scoped to the activity, so this fragment shares one instance
                // with anything else using that activity as owner.
                initViewModel(this)
                initOnBackKeyListener()
                // The observer is started before initData binds the adapter and listeners.
                startObserver()
                initData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        verticalButtonWrap?.release()
    }

    override fun onShow(isShowing: Boolean?) {
        super.onShow(isShowing)
        // Applies a theme colour through the parent's dialog, but only if the parent and its
        // dialog have the expected types. Otherwise nothing happens.
        val parent = parentFragment as? f_2
        val panelDialog = parent?.dialog as? e_2
        panelDialog?.P2(ColorUtils.getAttrColor(context, ColorRes.couiColorBackgroundElevatedWithCard))
    }

    /**
     * Until this is set, close, back and the empty-list case only consume the event and call
     * nothing.
     */
    fun setAddFileDialogInterface(selectFileDialog: AddFilePanelActionListener) {
        this.selectFileDialogInterface = selectFileDialog
    }
}
