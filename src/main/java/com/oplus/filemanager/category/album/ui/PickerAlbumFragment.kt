/*
 * Shows the album list as a file picker inside a host activity that implements PickerHost, which
 * is picked up in onAttach. Taps either toggle a multi-selection, hand one file straight to the
 * host, or open the file through the file-operate controller. The host's selected keys are copied
 * into the view model at init and whenever the host's selection LiveData changes. A temporary sort
 * order read from the arguments in onAttach feeds both the sort entry view in initView and the
 * sort popup bundle. pickerCallback is read later by createViewModel and initData, so those calls
 * see null when the activity is not a PickerHost.
 */
package com.oplus.filemanager.category.album.ui

import app.fold.FoldConfig

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.IdResources
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.PikerFileOperateController
import com.oplus.filemanager.category.album.adapter.AlbumAdapter
import com.oplus.filemanager.category.album.adapter.PickerAlbumAdapter
import app.base.BaseFileBean
import data.MediaStoreFileWrapper
import app.base.FileListModel
import app.grid.GridConfig
import app.loader.ExposureInfo
import app.loader.PickerHost
import app.menu.MenuItemSelectListener
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.ViewIds
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import java.util.Locale

class PickerAlbumFragment : AlbumFragment(), MenuItemSelectListener, ExposureInfo {
    val pageType: Int = 99

    private var sortEntryView: SortEntryView? = null

    /**
     * Set only when the activity implements PickerHost. Every use is null-safe, so without a host,
     * selection, choosing and edit-count updates silently do nothing.
     */
    private var pickerCallback: PickerHost? = null

    /**
     * Built lazily on first use. The dismiss call in onUIConfigChanged therefore also creates the
     * controller if no popup was ever shown.
     */
    val sortPopupController2: SortPopupController by lazy {
        SortPopupController(lifecycle)
    }
    /**
     * -1 means the arguments carried no temporary sort. In that case initView falls back to the
     * default order for the record mode.
     */
    private var tempSortType = -1

    /**
     * Only the value 0 is passed on as descending. For example, TEMP_SORT_DESC = 0 gives
     * setSortOrder(type, true), and any other value gives false.
     */
    private var tempSortDesc = -1

    /**
     * The host's keys are stored before the base initialisation runs, so the view model already
     * holds them at that point.
     */
    override fun initData(bundle: Bundle?) {
        (fragmentViewModel as? AlbumFragmentViewModel)?.setPickerSelectedKeys(pickerCallback?.getSelectedKeys())
        super.initData(bundle)
        adapter?.setOnPickerRecyclerItemClickListener(this)
        // Without storage permission the count is forced to 0 rather than taken from the model.
        if (!hasStoragePermission()) {
            sortEntryView?.setCountText(0)
        }
        observePickerSelected()
    }

    override fun updateUiState(categoryAudioUiModel: FileListModel, viewModule: AlbumFragmentViewModel) {
        // The count comes from getRealFileSize, not from fileList.size. The entry view is hidden
        // whenever the list is empty.
        sortEntryView?.setCountText(viewModule.getRealFileSize())
        if (categoryAudioUiModel.fileList.isEmpty()) {
            sortEntryView?.visibility = View.GONE
        } else {
            sortEntryView?.visibility = View.VISIBLE
        }
        super.updateUiState(categoryAudioUiModel, viewModule)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.let {
            pickerCallback = it as? PickerHost
        }

        // Multiple choice is on only when the host explicitly returns true. A missing host gives
        // single choice.
        adapter?.switchChoiceMode(pickerCallback?.isMultipleAllowed()==true)

        // With no arguments, both temporary sort values stay -1.
        val args = arguments ?: return
        tempSortType = args.getInt("TEMP_SORT_TYPE", -1)
        tempSortDesc = args.getInt("TEMP_SORT_DESC", -1)
    }

    override fun onItemClick(view: View, position: Int, mode: Int) {
        val listModel = (fragmentViewModel as? AlbumFragmentViewModel)?.selectionLiveData?.value ?: return

        // A stale position from the view can fall outside the current list, so it is logged and
        // ignored.
        if (position < 0 || position >= (listModel.fileList?.size ?: 0)) {
            FileLogger.debug("AlbumFragment", "onItemClick: position IndexOutOfBounds")
            return
        }

        val item = listModel.fileList?.get(position) as? BaseFileBean ?: return
        // For the open-document-tree action, item taps neither select nor open anything. Any mode
        // other than 0 or 1 is ignored as well.
        if (pickerCallback?.getPickerAction() == Intent.ACTION_OPEN_DOCUMENT_TREE) {
            return
        }
        // 0: item selected in the list, 1: item opened
        when (mode) {
            0 -> handlePickerSelection(item)
            1 -> performFileOperation(item)
        }
    }

    private fun handlePickerSelection(item: BaseFileBean) {
        if (pickerCallback?.isMultipleAllowed() == true) {
            val listModel = (fragmentViewModel as? AlbumFragmentViewModel)?.selectionLiveData?.value
            if (listModel != null) {
                // The key is the hash of the lowercased path in the default locale, so "/a/B.jpg"
                // and "/A/b.jpg" share one key. A null path yields key 0, because Kotlin's
                // nullable hashCode returns 0 for null.
                val selectKey = item.path?.lowercase(Locale.getDefault()).hashCode()

                if (listModel.selectedItems.contains(selectKey)) {
                    pickerCallback?.onItemDeselected(selectKey, item)
                } else {
                    // A new selection is added only if the host reports true. Otherwise the method
                    // returns before the adapter refresh and the edit count update.
                    if (pickerCallback?.hasSelection() != true) return
                    pickerCallback?.onItemSelected(selectKey, item)
                }

                // The list is rebound with the model's selectedItems set so the check marks follow
                // the change. The cast assumes the list holds MediaStoreFileWrapper entries.
                adapter?.setData(listModel.fileList as ArrayList<MediaStoreFileWrapper>, listModel.selectedItems)
            }
            // Runs even when no list model exists yet.
            pickerCallback?.updateEditCount()
        } else {
            pickerCallback?.onFileChosen(item)
        }
    }

    private fun performFileOperation(item: BaseFileBean) {
        val act = activity ?: return
        val extra = arrayListOf<String>()

        // Only items with a media id get the extra list. It is built from the media ids of every
        // listed entry whose localType equals 4, then passed to trimMediaIds together with the
        // tapped item.
        if (FileMediaHelper.hasMediaId(item)) {
            (fragmentViewModel as? AlbumFragmentViewModel)
                ?.selectionLiveData
                ?.value?.fileList
                ?.forEach {
                    if ((it as? MediaStoreFileWrapper)?.localType == 4) {
                        extra.add((it as MediaStoreFileWrapper).mediaIdValue.toString())
                    }
                }
            FileMediaHelper.trimMediaIds(item, extra)
        }

        fileOperateController?.onFileClick(act, item, null, if (FileMediaHelper.hasMediaId(item)) extra else null)
    }

    override fun getMenuResId(): Int {
        return MenuIds.picker_album_menu
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // Clicks that come too fast after the previous one report the item as unhandled.
        if(FeatureUtils.isClickTooFastAt(MENU_CLICK_FAST)) return false

        when (item.itemId) {
            android.R.id.home-> baseActivity?.onBackPressed()

            ViewIds.actionbar_search-> {
                val searchService = LazyResolver.injectFactory<GlobalSearchLauncher>()
                searchService?.startPickerGlobalSearch(
                    activity,
                    1, null, null
                )
            }

            ViewIds.actionbar_scan_mode->{
                baseActivity?.let { (fragmentViewModel as? AlbumFragmentViewModel)?.togglePicSwitch(it) }
            }

            // The popup receives the temporary sort values and the record mode, so it opens on the
            // same order the entry view shows.
            ViewIds.navigation_sort -> {
                val act = baseActivity ?: return true
                val bundle = Bundle().apply {
                    putInt("TEMP_SORT_TYPE", tempSortType)
                    putInt("TEMP_SORT_DESC", tempSortDesc)
                    putBoolean("from_picker_page", true)
                    putString("record_mode", getContentPreference())
                }
                sortPopupController2.showPopup(
                    act,
                    view?.findViewById(IdResources.sort_entry_anchor),
                    bundle,
                    object : SortChangeListener {
                        override fun onSortChanged(isChanged: Boolean, sortType: Int, isDesc: Boolean) {
                            // The model is reset and reloaded only when the popup reports a real
                            // change.
                            if (isChanged) {
                                sortEntryView?.setSortOrder(sortType, isDesc)
                                (fragmentViewModel as? AlbumFragmentViewModel)?.resetAndReload()
                            }
                        }

                        override fun onDismiss() {
                            // Dismissing always resets the entry view, whether or not the order
                            // changed.
                            sortEntryView?.reset()
                        }
                    }
                )
            }
            else -> return false
        }
        // Each known id counts as handled, even when its action could not run because baseActivity
        // was null.
        return true
    }

    /**
     * Back presses are never consumed by this fragment.
     */
    override fun pressBack(): Boolean = false

    override fun getLayoutResId() = LayoutIds.picker_album_fragment

    override fun createViewModel(): AlbumFragmentViewModel {
        // The model is switched to picker mode and filtered by the host's MIME types before the
        // controller is attached. The controller reports results back to this same model, and the
        // model also holds a reference to it.
        return ViewModelProvider(this)[AlbumFragmentViewModel::class.java].apply model@{
            setPickerMode(true)
            setExtraKeys(pickerCallback?.getMimeTypes())
            stateHolder.listModel.value = 2

            val controller = PikerFileOperateController(
                lifecycle, 1,
                this, 9
            ).apply {
                setResultListener(FileOperatorListenerImpl(this@model))
                viewModel = this@model
            }
            setFileOperateController(controller)
        }
    }

    override fun shouldAttachPcConnect(): Boolean = false

    override fun createAdapter(activity: FragmentActivity): AlbumAdapter {
        return PickerAlbumAdapter(activity, lifecycle)
    }

    override fun initSelectionTracker() {
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        
        // When the operate controller has no menu, the top padding is removed and the other three
        // sides are kept.
        if (operateController?.isMenuEnabled() != true) {
            rootView?.setPadding(
                rootView?.paddingLeft ?: 0,
                0,
                rootView?.paddingRight ?: 0,
                rootView?.paddingBottom ?: 0
            )
        }
        sortEntryView = contentView.findViewById(IdResources.sort_entry_view)
        if (tempSortType != -1) {
            sortEntryView?.setSortOrder(tempSortType, tempSortDesc == 0)
        }else{
            sortEntryView?.setDefaultOrder(getContentPreference())
        }
        // A tap on the sort entry builds a fake menu item with the navigation_sort id. Both entry
        // points therefore share the popup code in onMenuItemSelected, including its fast-click
        // guard.
        sortEntryView?.setClickSortListener{
            onMenuItemSelected(ActionMenuItem(contentView.context, 0, ViewIds.navigation_sort, 0, 0, ""))
        }
    }

    override fun refreshSelectToolbar(toolbar: COUIToolbar) {

    }

    override fun setGridSpanCount(layoutType: Int) {
        // The column count is computed for the layout type with 2 as the cap argument. Layout
        // manager, item decoration and adapter all get the same value so spacing and cells stay in
        // step.
        val spanCount = GridConfig.computeColumnCountWithCap(
            activity,
            layoutType,
            2,
            limitSpanCount = true
        )
        layoutManager?.setSpanCount(spanCount)
        itemDecoration.setSpanCount(spanCount)
        adapter?.apply {
            setLayoutType(layoutType)
            // A full rebind is needed because every cell's size depends on the column count.
            notifyDataSetChanged()
        }
    }

    fun applyListMode(viewModule: AlbumFragmentViewModel, mode: Int) {

    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Ignores configuration changes the monitor does not treat as relevant.
        if (UIConfigMonitor.isRelevantChange(configList)) {
            // A null scan mode is treated as 1, so the grid is recomputed only when the mode is 2.
            val mode = (fragmentViewModel as? AlbumFragmentViewModel)?.scanModeLiveData?.value ?: 1
            if (mode == 2) {
                setGridSpanCount(mode)
            }
            sortPopupController2.dismiss()

            // createViewModel sets listModel to 2, so this normally reapplies selection mode 2
            // after the change.
            if ((fragmentViewModel as? AlbumFragmentViewModel)?.stateHolder?.listModel?.value as? Int == 2) {
                (fragmentViewModel as? AlbumFragmentViewModel)?.setSelectionMode(2)
            }
            sortEntryView?.setDefaultOrder(getContentPreference())
        }
    }

    /**
     * This single record-mode key is used by initView, the sort popup bundle and
     * onUIConfigChanged.
     */
    override fun getContentPreference(): String = SortRecordModeFactory.getPickerAlbumMode()

    /**
     * On every host selection change, the host's keys are reloaded and narrowed to those present
     * in the current list's keyMap. The result then replaces selectedItems. For example, host keys
     * {5, 7} with only 5 in keyMap leave selectedItems as {5}. The observer is tied to this
     * fragment's lifecycle.
     */
    private fun observePickerSelected() {
        val host = pickerCallback ?: return

        fun getViewModel(): AlbumFragmentViewModel? = fragmentViewModel as? AlbumFragmentViewModel
        host.getSelectionLiveData()?.observe(this) {
            getViewModel()?.let {
                it.setPickerSelectedKeys(pickerCallback?.getSelectedKeys())
                val pickerSelectedKeys = it.getPickerSelectedKeys()?.mapNotNull { selectedKey ->
                    val item = it.selectionLiveData.value?.keyMap?.get(selectedKey)
                    if (item != null) selectedKey else null
                }

                //更新界面的勾选状态
                it.selectionLiveData.value?.selectedItems?.apply {
                    clear()
                    addAll(ArrayList(pickerSelectedKeys ?: listOf()))
                }
                FileLogger.debug("AlbumFragment", "startObservePickerSelected selectKeys.size = ${pickerSelectedKeys?.size}")
                // The same list model object is assigned again so that observers are notified of
                // the changed selection set.
                it.selectionLiveData.value?.let { listModel ->
                    it.selectionLiveData.value = listModel
                }
            }
        }
    }

    companion object {
        /**
         * Tag for the fast-click check in onMenuItemSelected.
         */
        private const val MENU_CLICK_FAST = 101
    }
}
