package com.oplus.filemanager.picker.recent

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.check.Readiness
import app.loader.OnRecyclerItemClickListener
import app.result.RecentFileEntity
import com.oplus.filemanager.R
import com.oplus.filemanager.picker.MainRecentViewModelFactory
import com.oplus.filemanager.picker.PickerActivity
import com.oplus.filemanager.picker.PickerBaseFragment
import com.oplus.filemanager.recent.adapter.MainRecentAdapter
import com.oplus.filemanager.recent.ui.MainRecentViewModel
import com.velvatra.common.utils.WeakReferenceHandler
import com.velvatra.common.view.FileManagerRecyclerView
import java.util.Locale

/**
 * The picker's recent files page: the recent list of the main screen, where a tap picks the file
 * (single choice) or adds it to the picker's selection (multiple choice).
 */
class PickerRecentFragment : PickerBaseFragment(), Readiness {
    var recentAdapter: MainRecentAdapter? = null
    var layoutManager: GridLayoutManager? = null
    var recyclerView: FileManagerRecyclerView? = null
    private var recentViewModel: MainRecentViewModel? = null
    private var scanMode = 1

    override fun getLayoutResId(): Int = R.layout.picker_recent_fragment

    override fun initView(view: View) {
        val activity = activity ?: return
        recentViewModel = ViewModelProvider(
            this,
            MainRecentViewModelFactory(null, "picker_recent_scan_mode_sp_key", scanMode)
        )[MainRecentViewModel::class.java]
        val handler = object : WeakReferenceHandler<PickerRecentFragment>(this) {}
        recentAdapter = MainRecentAdapter(activity, handler, this, lifecycle).also { adapter ->
            adapter.setOnRecyclerItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    onFileClicked(position)
                }

                override fun onItemLongClick(view: View, position: Int) {
                }
            })
        }
        layoutManager = SafeGridLayoutManager(activity, 1)
        recyclerView = view.findViewById<FileManagerRecyclerView>(R.id.recycler_view)?.also {
            it.layoutManager = layoutManager
            it.adapter = recentAdapter
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (checkParentPermission(false)) {
            onResumeLoadData()
        }
    }

    override fun startObserve() {
        recentViewModel?.selectionLiveData?.observe(viewLifecycleOwner) { state ->
            val adapter = recentAdapter ?: return@observe
            (state as? MainRecentViewModel.RecentViewState)?.let { RecentListUpdater(adapter, it).invoke() }
        }
    }

    override fun onResumeLoadData() {
        recentViewModel?.loadData()
    }

    override fun isReady(): Boolean = isAdded && view != null

    fun setScanMode(mode: Int) {
        scanMode = mode
        recentAdapter?.let { ScanModeUpdater(it, mode).invoke() }
    }

    private fun onFileClicked(position: Int) {
        val file = recentAdapter?.getDataItems()?.getOrNull(position) as? RecentFileEntity ?: return
        val host = activity as? PickerActivity ?: return
        if (!host.isMultipleAllowed()) {
            host.onFileChosen(file)
            return
        }
        val key = file.path?.lowercase(Locale.getDefault()).hashCode()
        if (host.getSelectedKeys().contains(key)) {
            host.onItemDeselected(key, file)
        } else if (host.hasSelection()) {
            host.onItemSelected(key, file)
        }
    }

    override fun pressBack(): Boolean = false

    override fun getRecyclerView(): RecyclerView? = recyclerView

    override fun getViewModel(): ViewModel? = recentViewModel
}
