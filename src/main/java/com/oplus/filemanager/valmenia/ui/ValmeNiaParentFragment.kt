package com.oplus.filemanager.valmenia.ui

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
import com.oplus.filemanager.valmenia.ValmeNiaIds
import com.oplus.filemanager.valmenia.ValmeNiaLayouts
import com.oplus.filemanager.valmenia.ValmeNiaMenus
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.utils.FileLogger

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
    private var currentTab = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(ValmeNiaLayouts.fragment_category_parent_dfm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        permissionEmpty = view.findViewById(ValmeNiaIds.common_permission_empty)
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

    fun resetToFirstTab() = showTab(0)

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

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(ValmeNiaMenus.category_dfm_menu, menu)
    }

    fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        adapter?.notifyDataSetChanged()
    }
}
