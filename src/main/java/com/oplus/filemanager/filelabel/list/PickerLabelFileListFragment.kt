/*
 * Shows the files of one label inside a picker activity and lets the user choose one file or
 * several. The host activity is cast to PickerHost in onAttach. createViewModel and initData read
 * that host, so with no host their reads give null and the selection hooks do nothing. Item clicks
 * go from onItemClick to clickToSelect, which adds or removes entries through the host, or to
 * clickToShow, which opens the item. startObservePickerSelected copies the host's selection back
 * into the view model, so the host's key list stays the one source of selection.
 */
package com.oplus.filemanager.filelabel.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.fileoperate.PikerFileOperateController
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.oplus.filemanager.action.MainAction
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.picker.PickerActivity
import app.res.MenuIds
import app.res.ViewIds
import app.loader.PickerHost
import app.loader.ExposureInfo
import app.menu.MenuItemSelectListener
import app.search.GlobalSearchLauncher
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import app.sort.SortChangeListener
import file.browser.FileBrowserLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class PickerLabelFileListFragment : LabelFileListFragment(), MenuItemSelectListener, ExposureInfo {

    /*
    * 获取ViewModel
    * */
    private val vm: LabelListViewModel? get() = fragmentViewModel as LabelListViewModel?

    /*
    * 文件选择相关接口
    * */
    private var pickerHost: PickerHost? = null

    companion object {
        private const val TAG = "LabelListFragment"
    }


    override fun createAdapter(activity: Activity): LabelFileListAdapter {
        // The string array under "file mine type multiple" is passed as is. It is null when there
        // are no arguments or the key is missing.
        return PickerLabelFileListAdapter(
            activity,
            lifecycle,
            arguments?.getStringArray("file mine type multiple")
        )
    }

    override fun getDefaultOrder(): String {
        // The same key is used for the stored sort type in createViewModel and for the sort popup
        // in onMenuItemSelected.
        return SortRecordModeFactory.getPickerLabelSortKey()
    }

    override fun createViewModel(): LabelListViewModel {
        val viewModel = ViewModelProvider(this)[LabelListViewModel::class.java]
        viewModel.isPickerMode = true
        // selectedPaths takes the host's mime types.
        viewModel.selectedPaths = pickerHost?.getMimeTypes()
        viewModel.folderId.value = labelId
        viewModel.selectState.listModel.value = 2
        // The sort type is read from preferences under the picker label sort key, falling back to
        // that key's default.
        val controller = PikerFileOperateController(
            lifecycle,
            1012,
            viewModel,
            SortPrefs.getSortType(MyApplication.getAppContext(), getDefaultOrder())
        )
        controller.setResultListener(FileOperatorListenerImpl(viewModel, false))
        // Kept in the base field so that clickToShow can pass non-directory items to onFileClick.
        fileOperateController = controller
        return viewModel
    }

    fun refreshNavigationBar() {
    }

    /**
     * Left empty. Selection is tracked through pickerHost and the view model's selectedList
     * instead.
     */
    override fun initSelectionTracker() {}

    override fun initData(savedInstanceState: Bundle?) {
        // Assigned before super.initData runs, so the view model already holds the host's selected
        // keys during the base setup.
        vm?.fileList = pickerHost?.getSelectedKeys()
        super.initData(savedInstanceState)
        // Registers this fragment as the adapter's picker click listener, which delivers clicks to
        // onItemClick.
        adapter?.setOnPickerRecyclerItemClickListener(this)
        startObservePickerSelected()
    }


    private fun clickToSelect(baseFileBean: BaseFileBean) {
        // In multi-select mode the item is toggled. Otherwise the single file is handed to the
        // host with onFileChosen and nothing is refreshed here.
        if (pickerHost?.isMultipleAllowed() == true) {
            val set = vm?.selectionLiveData?.value
            if (set != null) {
                /* 以小写路径的哈希值作为选中键 */
                val key = baseFileBean.path?.lowercase(Locale.getDefault())?.hashCode() ?: 0
                if (!set.selectedList.contains(key)) {
                    // An item is added only while hasSelection() is true. Otherwise the method
                    // returns early, skipping the adapter refresh and updateEditCount. Deselecting
                    // is always allowed.
                    if (pickerHost?.hasSelection() == true)
                        pickerHost?.onItemSelected(key, baseFileBean)
                    else
                        return
                } else {
                    pickerHost?.onItemDeselected(key, baseFileBean)
                }
                // Redraws the adapter from the set that was read before the host callbacks ran.
                adapter?.setData(set.fileList, set.selectedList)
            }
            // Runs even when selectionLiveData holds no value.
            pickerHost?.updateEditCount()
        } else {
            pickerHost?.onFileChosen(baseFileBean)
        }
    }

    private fun clickToShow(baseFileBean: BaseFileBean) {
        activity?.let {
            // Items with isSelected set open in the file browser at their path. All other items go
            // to the operate controller.
            if (baseFileBean.isSelected) {
                Injector.injectFactory<FileBrowserLauncher>()?.startFileBrowserFragment(
                    it,
                    baseFileBean.path
                )
            } else {
                fileOperateController?.onFileClick(it, baseFileBean, null, null)
            }
            // After opening, existence is checked off the main thread. A file that has vanished
            // since the list loaded triggers a full reload.
            vm?.viewModelScope?.launch(Dispatchers.IO) {
                if (!baseFileBean.checkExists()) {
                    vm?.reloadData()
                }
            }
        }
    }


    /*点击列表项*/
    override fun onItemClick(view: View, position: Int, clickType: Int) {
        // The click is ignored until the view model has selection data.
        val currentFileList = vm?.selectionLiveData?.value ?: return
        // A position outside the current list drops the click.
        if (position < 0 || position >= currentFileList.fileList.size) {
            FileLogger.d(TAG, "onItemClick: position IndexOutOfBounds")
            return
        }
        // Entries that are not a BaseFileBean are ignored.
        val listData = currentFileList.fileList[position] as? BaseFileBean
        listData?.let {
            if (it.isSelected) {
                // An entry with isSelected set is navigated into: fragment 1006 starts with the
                // item's name and path, and the host's multi-select flag is carried over.
                if (getBaseVMActivity() != null) {
                    val filePickerActivity = getBaseVMActivity() as PickerActivity
                    val bundle = Bundle()
                    bundle.putString("P_TITLE", it.displayName)
                    bundle.putString("CurrentDir", it.path)
                    bundle.putBoolean("loaddata", true)
                    bundle.putBoolean("P_MULTIPLE_SELECT", filePickerActivity.isMultipleAllowed())
                    bundle.putBoolean(
                        "fromShortcutFolder",
                        true
                    )
                    getBaseVMActivity()?.let { it1 -> MainAction.startFragment(it1, 1006, bundle) }
                    TrackingUtils.reportClickEvent(
                        getBaseVMActivity(),
                        "",
                        "shortcut_folder",
                        "main"
                    )
                }
                return
            } else {
                // Under ACTION_OPEN_DOCUMENT_TREE, clicks on these entries do nothing.
                if (pickerHost?.getPickerAction() == Intent.ACTION_OPEN_DOCUMENT_TREE) {
                    return
                }
                // clickType 0 selects and 1 shows. Any other value is ignored.
                when (clickType) {
                    0 -> clickToSelect(it)
                    1 -> clickToShow(it)
                }
            }
        }
    }

    override fun showEmptyView() {
        // Both the activity and the root view are dereferenced with !! below, so the method
        // returns early without them.
        if (getBaseVMActivity() == null || rootView == null) {
            return
        }

        fileEmptyController.showFileEmptyView(getBaseVMActivity()!!, rootView!!)
        fileEmptyController.setEmptyTextViewId(FileManagerStringIds.empty_file)
        fileEmptyController.setEmptyDescription(
            8, MyApplication.getAppContext().resources.getString(
                FileManagerStringIds.add_content_tips
            )
        )
        // INVISIBLE hides the list but keeps its layout space. hasShowEmpty and refreshMenu then
        // let the menu react to the empty state.
        fragmentRecyclerView?.visibility = View.INVISIBLE
        hasShowEmpty = true
        refreshMenu()
        FileLogger.d(TAG, "showEmptyView")
    }

    override fun getMenuResId(): Int = MenuIds.picker_label_list_menu

    override fun refreshScanModeItemIcon(toolbar: COUIToolbar, isFromNight: Boolean) {
        val item = toolbar.menu.findItem(ViewIds.actionbar_scan_mode) ?: return
        val drawableId: Int
        val title: String
        // layoutMode 1 shows the grid icon with the palace_view title. Every other value shows the
        // list icon and title.
        if (vm?.layoutMode?.value == 1) {
            drawableId = DrawableResources.color_tool_menu_ic_mode_grid
            title = MyApplication.getAppContext().getString(FileManagerStringIds.palace_view)
        } else {
            drawableId = DrawableResources.color_tool_menu_ic_mode_list
            title = MyApplication.getAppContext().getString(FileManagerStringIds.list_view)
        }

        item.contentDescription = title
        val activity = getBaseVMActivity()
        // With side navigation status 2, a non-empty list and isChildDisplay, the item moves to
        // the overflow menu as text only. It then returns before the icon is set.
        if (activity?.getSideNavigationStatus()?.value == 2 && !vm?.selectionLiveData?.value?.fileList
                .isNullOrEmpty() && isChildDisplay
        ) {
            item.icon = null
            item.title = title
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            return
        }
        item.title = null
        // When called for a night-mode change, the icon is set directly without animation.
        if (isFromNight) {
            item.setIcon(drawableId)
        } else {
            AnimationUtils2.animateIconChange(
                item,
                drawableId,
                getBaseVMActivity()
            )
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (getActivity() != null) {
            pickerHost = (getActivity() as? PickerHost)
        }
        // Runs after pickerHost is set. If the adapter is not created yet, the call is skipped.
        adapter?.switchChoiceMode(pickerHost?.isMultipleAllowed() == true)
    }

    private fun startObservePickerSelected() {
        // Each time the host's selection changes, fileList is replaced with the host's keys.
        // selectedList then keeps only the keys found in the current keyMap. For example, host
        // keys {k1, k2} with only k1 in keyMap leave selectedList as [k1].
        pickerHost?.getSelectionLiveData()?.observe(this) {
            vm?.let { viewModel ->
                viewModel.fileList = pickerHost?.getSelectedKeys()
                val keyLookup = viewModel.fileList
                val selectKeys = keyLookup?.filter { key ->
                    viewModel.selectionLiveData.value?.keyMap?.get(key) != null
                }
                viewModel.selectionLiveData.value?.selectedList?.run {
                    clear()
                    addAll(ArrayList(selectKeys))
                }
                FileLogger.d(TAG, "startObservePickerSelected selectKeys.size = ${selectKeys?.size}")
                // Assigns the same value back to the LiveData so that its observers are notified
                // of the changed list.
                viewModel.selectionLiveData.value?.run {
                    viewModel.selectionLiveData.value = this
                }
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // Without previewOperate, the root's top padding is cleared and its side and bottom
        // padding are kept.
        if (previewOperate == null) {
            val rootView = rootView
            rootView?.paddingBottom?.let {
                rootView.setPadding(rootView.paddingLeft, 0, rootView.paddingRight, it)
            }
        }
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        var hasHandled = false
        val activity = getBaseVMActivity()
        val isAllow =
            if (activity is MainActivity) !activity.getIsDragging() else true
        // Fast repeat clicks, and clicks while a MainActivity is dragging, return false without
        // handling the item.
        if (FileManagerUtils.isClickTooFastAt(
                101
            ) || !isAllow
        ) {
            return hasHandled
        }
        when (item.itemId) {
            ViewIds.actionbar_search -> {
                Injector.injectFactory<GlobalSearchLauncher>()?.startPickerGlobalSearch(getBaseVMActivity(), Int.MIN_VALUE, null, null)
                hasHandled = true
            }

            ViewIds.navigation_sort -> {
                // While listLiveData is 0 the sort popup is not shown, but the click still counts
                // as handled.
                if (vm?.listLiveData?.value == 0) {
                    FileLogger.d(
                        TAG,
                        "onMenuItemSelected navigation_sort mFileLoadState = STATE_START"
                    )
                } else {
                    getBaseVMActivity()?.let {
                        sortPopupController.showPopup(
                            it,
                            -1,
                            view?.findViewById<View>(IdResources.sort_entry_anchor),
                            getDefaultOrder(), object : SortChangeListener {
                                override fun onSortChanged(
                                    isChanged: Boolean,
                                    selectItem: Int,
                                    isAsc: Boolean
                                ) {
                                    // Only a changed sort updates the entry view and forces a
                                    // reload. Dismissing resets the entry view in every case.
                                    if (isChanged) {
                                        sortEntryView?.setSortOrder(selectItem, isAsc)
                                        vm?.forceReload()
                                    }
                                }

                                override fun onDismiss() {
                                    sortEntryView?.reset()
                                }

                            },
                            fromPickerPage = true
                        )
                    }
                }
                hasHandled = true
            }

            ViewIds.actionbar_scan_mode -> {
                // The scan-mode item calls toggleSdcardSwitch on the view model when an activity
                // is present.
                getBaseVMActivity()?.let { vm?.toggleSdcardSwitch(it) }
                hasHandled = true
            }
        }
        return hasHandled
    }

    /**
     * Left empty, so menu visibility is not changed here.
     */
    override fun updateMenuVisibility(toolbar: COUIToolbar) {}

    override fun pressBack(): Boolean {
        // Never consumes back, so the activity handles it.
        return false
    }

    fun needBottomPadding(): Boolean = false

    fun onNavigationBack() {
        // Forwards navigation back to the activity's back handling.
        getBaseVMActivity()?.onBackPressed()
    }
}
