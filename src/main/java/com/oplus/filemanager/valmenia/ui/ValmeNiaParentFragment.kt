package com.oplus.filemanager.valmenia.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.DFMMediaFile
import app.fold.FoldConfig
import app.search.GlobalSearchLauncher
import app.ui.toolbar.ToolbarListener
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.filemanager.valmenia.ValmeNiaIds
import com.oplus.filemanager.valmenia.ValmeNiaLayouts
import com.oplus.filemanager.valmenia.ValmeNiaMenus
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import r5.c_2 as LibTab

/**
 * The DFM category page: the files of the connected device, loaded through DFMParentViewModel and
 * shown by type tab (0 all, 1 images … 7 other, as DFMParentViewModel.getTabData numbers them).
 */
class ValmeNiaParentFragment : Fragment() {

    companion object {
        private const val TAG = "ValmeNiaParentFragment"

        fun newInstance(title: String, path: String): ValmeNiaParentFragment {
            return ValmeNiaParentFragment().apply {
                arguments = Bundle().apply {
                    putString("P_TITLE", title)
                    putString("CurrentPath", path)
                }
            }
        }
    }

    private val viewModel by lazy { ViewModelProvider(this)[DFMParentViewModel::class.java] }
    private var adapter: ValmeNiaAdapter? = null
    private var permissionEmpty: View? = null
    private var tabLayout: COUITabLayout? = null
    private var currentTab = 0

    /** The device left (DFMManager's broadcast): its files are gone, so the page lets go of them. */
    private val disconnectReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.updateItems(emptyList(), false)
            showTab(currentTab)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ValmeNiaLayouts.fragment_category_parent_dfm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        permissionEmpty = view.findViewById(ValmeNiaIds.common_permission_empty)
        view.findViewById<COUIToolbar>(ValmeNiaIds.toolbar)?.let {
            it.title = arguments?.getString("P_TITLE")
            // The activity hands its options menu (search, settings) to this page: the toolbar is its action bar.
            (activity as? BaseVMActivity)?.initToolbar(it)
        }
        // On the home no activity hands the menu over: the page adds it to the action bar itself.
        setHasOptionsMenu(activity !is ValmeNiaActivity)
        // One tab per type, numbered as DFMParentViewModel.getTabData numbers them.
        tabLayout = view.findViewById<COUITabLayout>(ValmeNiaIds.tab_layout)?.apply {
            resources.getStringArray(ArrayResourceIds.category_dfm_tab).forEach { addTab(newTab().setText(it)) }
            z(object : COUITabLayout.c_2 {
                override fun onTabSelected(tab: LibTab?) = showTab(tab?.position ?: 0)
                override fun onTabUnselected(tab: LibTab?) {}
                override fun onTabReselected(tab: LibTab?) {}
            })
        }
        ActivityUtils.registerReceiverCompat(requireContext(), disconnectReceiver, IntentFilter("com.oplus.filemanger.dfm.ACTION_DFS_DISCONNECT"))
        val listAdapter = ValmeNiaAdapter(requireContext(), 0, viewLifecycleOwner.lifecycle).apply { setViewType(1) }
        adapter = listAdapter
        view.findViewById<RecyclerView>(ValmeNiaIds.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = listAdapter
        }
        viewModel.loadFinishedLiveData.observe(viewLifecycleOwner) { showTab(currentTab) }
        viewModel.renameResultLiveData.observe(viewLifecycleOwner) { showTab(currentTab) }
        if (arguments?.getBoolean("loaddata") == true) {
            onResumeLoadData()
        }
    }

    fun onResumeLoadData() {
        FileLogger.debugWithTag(TAG, "onResumeLoadData")
        setPermissionEmptyVisible(View.GONE)
        viewModel.loadData(LoaderViewModel.getLoaderController(this))
    }

    private fun showTab(tab: Int) {
        currentTab = tab
        adapter?.replaceData(ArrayList(viewModel.getTabData(tab)), ArrayList())
    }

    fun resetToFirstTab() {
        tabLayout?.getTabAt(0)?.select()
        showTab(0)
    }

    fun refreshCurrentFragment() = showTab(currentTab)

    /** Copies and moves out of the device are not offered here, so a chosen folder only reloads the list. */
    fun fromSelectPathResult(requestCode: Int, paths: List<String>?) {
        FileLogger.debugWithTag(TAG, "fromSelectPathResult $requestCode ${paths?.size}")
        onResumeLoadData()
    }

    /** Files of the connected device are read-only here: nothing dropped on the page is taken. */
    fun handleDragEvent(event: DragEvent): Boolean = false

    fun onNavigationItemSelected(item: MenuItem): Boolean = false

    fun getSelectedFiles(): ArrayList<DFMMediaFile> {
        val keys = adapter?.getItems() ?: return ArrayList()
        return ArrayList(viewModel.getTabData(currentTab).filter { keys.contains(it.id) })
    }

    fun cancelSelection() {
        adapter?.switchChoiceMode(false)
    }

    fun setPermissionEmptyVisible(visibility: Int) {
        permissionEmpty?.visibility = visibility
    }

    fun onActivityReady() = onResumeLoadData()

    fun onStorageRefresh() = onResumeLoadData()

    /** Back first leaves selection mode; only then does the activity close. */
    fun pressBack(): Boolean {
        if (adapter?.isChoiceMode() == true) {
            cancelSelection()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().unregisterReceiver(disconnectReceiver)
        tabLayout = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(ValmeNiaMenus.category_dfm_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ValmeNiaIds.actionbar_search -> Injector.injectFactory<GlobalSearchLauncher>()?.startGlobalSearch(activity, Int.MIN_VALUE, null, null)
            ValmeNiaIds.action_setting -> Injector.injectFactory<ToolbarListener>()?.onCreate(requireActivity())
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        adapter?.notifyDataSetChanged()
    }
}
