/*
 * Shows a list of files in a RecyclerView through AddFileAdapter and reports selections,
 * deselections and the empty state to its host through callback properties. The host must set
 * lifeCycle, limitCount, mCurrentPath and isExternalReference before initView runs, because
 * initContentView copies them into the adapter only once. Reading lifeCycle before it is assigned
 * throws. setData switches between the empty view and the list, while setSelectedData and
 * notifyUpdate push later state into the adapter.
 */
package com.oplus.filemanager.addfilepanel.ui

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import app.addfile.LayoutIds
import app.addfile.ViewIds
import app.base.BaseFileBean
import com.garberex.appcompat.panel.COUIPanelFragment
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.utils.FileLogger
import kotlin.properties.Delegates

class AddFileListFragment : COUIPanelFragment() {
    var isExternalReference = false
    private var listAdapter: AddFileAdapter? = null

    var mFragmentType = 0
    private var recycleView: COUIRecyclerView? = null

    private var rootView: ViewGroup? = null
    var lifeCycle: Lifecycle by Delegates.notNull()
    /**
     * Both callbacks receive mFragmentType and the item id, so one host can tell several list
     * fragments apart. The defaults do nothing.
     */
    var mOnItemSelectCallback: (Int, Long) -> Unit = { _, _ -> }
    var mOnItemUnSelectCallback: (Int, Long) -> Unit = { _, _ -> }
    var mFileEmptyCallback: (Boolean) -> Unit = {}

    var mCurrentPath = ""

    var limitCount = 0

    /**
     * Reads lifeCycle on first use, so it must already be set by then.
     */
    private val fileEmptyController: FileEmptyController by lazy {
        FileEmptyController(this.lifeCycle)
    }

    private fun getLayoutResId(): Int {
        return LayoutIds.add_file_panel_list_fragment
    }

    private fun hideNoFileView() {
        fileEmptyController.hideFileEmptyView()
        mFileEmptyCallback(false)
    }

    private fun initContentView(view: View) {
        hideDragView()
        // Stays null if the fragment has no activity, and every later adapter call then does
        // nothing.
        listAdapter = activity?.let { AddFileAdapter(it, lifeCycle, isExternalReference) }
        listAdapter?.selectionLimit = limitCount
        listAdapter?.currentDirPath = mCurrentPath
        listAdapter?.listener = object : AddFileAdapter.SelectionListener {
            override fun onItemSelected(position: Long) {
                mOnItemSelectCallback(mFragmentType, position)
            }

            override fun onItemDeselected(position: Long) {
                mOnItemUnSelectCallback(mFragmentType, position)
            }
        }

        rootView = view.findViewById(ViewIds.coordinator_layout)
        recycleView = view.findViewById<COUIRecyclerView>(ViewIds.add_file_recycle_view).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(COUIRecyclerView.b_2(this.context))
            setForceDarkAllowed(false)
            adapter = listAdapter
        }
    }

    private fun showNoFileView() {
        FileLogger.debugWithTag(TAG, "showNoFileView")
        // The view is shown only when the fragment is attached and the root was found, but the
        // text id and the empty callback are applied either way.
        if (activity != null && rootView != null) {
            val root = rootView!!
            requireActivity().let {
                fileEmptyController.showFileEmptyView(
                    it,
                    root
                )
            }
        }
        fileEmptyController.setEmptyTextViewId(FileManagerStringIds.empty_file)
        mFileEmptyCallback(true)
    }

    override fun initView(view: View) {
        activity?.let {
            val inflater = LayoutInflater.from(it)
            // Inflated with no parent, then added to the panel's contentView only if that view is
            // a ViewGroup.
            val panelContent = inflater.inflate(getLayoutResId(), null, false)
            if (panelContent != null) {
                (contentView as? ViewGroup)?.addView(panelContent)
                initContentView(panelContent)
            }
        }
    }

    fun notifyUpdate() {
        listAdapter?.notifyDataSetChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FileLogger.debugWithTag(TAG, "onConfigurationChanged newConfig = $newConfig")
        activity?.let {
            // Asks the controller to show the empty view again after a configuration change, but
            // only while the fragment is attached.
            fileEmptyController.showEmptyView()
        }
    }

    fun setData(data: List<BaseFileBean>) {
        // The early return skips setData on the adapter, so the adapter keeps whatever rows it
        // held before.
        if (data.isEmpty()) {
            FileLogger.debugWithTag(TAG, "data size is 0")
            showNoFileView()
            return
        }
        hideNoFileView()
        // The second argument is always a fresh empty list.
        listAdapter?.setData(data, arrayListOf<Any>())
    }

    fun setSelectedData(data: Set<Long>) {
        // Replaces the whole selection rather than merging with it.
        listAdapter?.replaceSelectedIds(data)
    }

    companion object {
        private const val TAG = "ShortcutFolderListFragment"
    }
}
