package com.oplus.filemanager.category.remotedevice

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUICardSingleInputView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.NetworkUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter
import com.oplus.filemanager.category.remotedevice.download.DownloadViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import account.AccountChecker
import app.activity.ActivityCallbacks
import dialog.AlertDialogBuilder
import app.animation2.SideNavigationGridController
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import listener.PathListener
import app.navigation.NavigationItemController
import remotedevice.RemoteDeviceManager
import app.base.ToolbarSelectionFragment
import task.CancellableTask

class CategoryRemoteFileFragment : ToolbarSelectionFragment<CategoryRemoteFileViewModel>(), PathListener,
    NavigationBarView.c_2, FilePreviewView, LifecycleListener, FileOperateListener {

    private var bottomEdit: COUIButton? = null
    private var bottomShare: COUIButton? = null
    private var emptyContainer: FrameLayout? = null
    private var inputView: COUICardSingleInputView? = null
    private var alertDialogBuilder: AlertDialogBuilder? = null
    private var isLoaded = false
    private var fileOperateController: NormalFileOperateController? = null
    private var loadingController: LoadingController? = null
    private var needBackToMain = false
    private var isEmptyShowing = false
    private var deviceId: String? = null
    private var deviceStatus = 0
    private var toolbar2: COUIToolbar? = null
    private var sortEntryView: SortEntryView? = null
    private var title: String? = null
    private var cancellableTask: CancellableTask? = null
    private var currentPath: String? = null
    private var adapter: RemoteFileAdapter? = null
    private var layoutManager: FileGridLayoutManager? = null
    private var gridController: SideNavigationGridController? = null
    private val deviceConnectableLazy: Lazy<Boolean>

    override fun onUIConfigChanged(configList: MutableCollection<UIConfigMonitor.UIConfigType>) {
        if (UIConfigMonitor.isScreenChanged(configList)) {
            // With no column count yet, one column is used.
            val state = getFragmentViewModel()?.getColumnCountData()?.value ?: 1
            applyColumnCount(state)
            if (baseActivity != null) {
                mFileEmptyController.updateEmptyLayout()
            }
            sortPopupController.hideSortPopup()
            fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
            // A screen change while in selection mode re-applies mode 2.
            if (getFragmentViewModel()?.getModeState()?.getListModel()?.value == 2) {
                getFragmentViewModel()?.changeListMode(2)
            }
            getFragmentRecyclerView()?.let { recyclerView ->
                configureRecyclerView(recyclerView)
            }
            reset()
            adjustButtonWidth(bottomEdit)
            adjustButtonWidth(bottomShare)
            setLoadingVisible(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The task exists only for connectable devices. Otherwise it stays null and
        // showPasswordError shows no dialog.
        if (isDeviceConnectable()) {
            cancellableTask = CancellableTask(view.context)
        }
        super.onViewCreated(view, savedInstanceState)
        getFragmentViewModel()?.setNeedBackToMain(needBackToMain)
        // A missing device id is passed to the view model as an empty string.
        getFragmentViewModel()?.setDeviceId(deviceId ?: "")
        getFragmentViewModel()?.setDeviceStatus(deviceStatus)
        val path = currentPath
        // The device root is loaded when there is no path yet or the path is under /remote_mac.
        // Other paths are opened through onPathSelected.
        if (path.isNullOrEmpty() || path.contains("/remote_mac")) {
            getFragmentViewModel()?.loadDeviceRoot()
        }
    }

    override fun pressBack(): Boolean {
        val activity = activity ?: return false
        // The view model gets the back press first. Inside CategoryRemoteFileActivity its result
        // is returned as is and needBackToMain is ignored.
        val handled = getFragmentViewModel()?.pressBack() ?: false
        if (activity is CategoryRemoteFileActivity) {
            return handled
        }
        // Elsewhere, an unhandled back press with needBackToMain set finishes the activity with
        // code -1 and counts as handled.
        if (!handled && needBackToMain) {
            Injector.injectFactory<ActivityCallbacks>()?.finishWithCode(-1, activity)
            return true
        }
        return handled
    }

    fun showNetWorkError() {
        FileLogger.d("CategoryRemoteFileFragment", "showNetWorkError")
        val context = baseActivity
        val layout = emptyContainer
        if (context != null && layout != null) {
            mFileEmptyController.showCustomEmptyView(
                context,
                layout,
                "no_connection.json",
                R.string.no_internet_connection
            )
            val summary = context.getString(R.string.check_network_setting)
            mFileEmptyController.setSummary(0, summary)
            val buttonText = context.getString(R.string.set_button_text)
            mFileEmptyController.setButton(0, buttonText) { view ->
                onModifyConnectionClick(view)
            }
        }
    }

    override fun onPathSelected(currentPath: String) {
        // The path is stored before opening so that later checks of currentPath see the new value.
        this.currentPath = currentPath
        getFragmentViewModel()?.getPathHelper()?.updateCurrentPath(currentPath)
        getFragmentViewModel()?.openPath(currentPath)
    }

    // True for a remote Mac path of the form /remote_mac/Users
    fun isRemoteUserPath(path: String?): Boolean {
        if (path == null || !path.startsWith("/remote_mac")) {
            return false
        }
        // The path is split on the separator and leading empty pieces are dropped, so
        // "/remote_mac/Users" gives ["remote_mac", "Users"]. Users is matched in any case. A
        // trailing separator leaves an empty last piece, so "/remote_mac/Users/" gives three
        // pieces and returns false.
        val remainder = Regex(File.separator).split(path, 0)
            .dropWhile { it.isEmpty() }
            .toTypedArray()
        return remainder.size == 2 && remainder[1].equals("Users", ignoreCase = true)
    }

    fun refreshDeviceState() {
        // Download state is cleared on every refresh, whether or not the network is up.
        DownloadViewModel.reset()
        val context = context
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            hideEmptyView()
            // The refresh is posted, so showContent runs before onPullRefresh does.
            handler.post { onPullRefresh() }
            showContent()
        } else {
            hideDeviceConnectGuide()
            handler.post { onRefreshComplete() }
            // 8 is the value of View.GONE.
            setEmptyVisibility(8)
        }
    }

    override fun startObserve() {
        // Observation is posted to the recycler view. If there is no recycler view, observation
        // never starts.
        getFragmentRecyclerView()?.post { observeViewModel() }
    }

    fun isSameAccount(id: String?): Boolean {
        val checker = Injector.injectFactory<AccountChecker>()
        // This is false when the id is null or no AccountChecker is available.
        return if (id != null && checker != null) checker.isSameAccount(id) else false
    }

    /**
     * Connectability is computed once and then reused.
     */
    fun isDeviceConnectable(): Boolean = deviceConnectableLazy.value

    fun updatePasswordState(newState: Int) {
        // This runs on the IO dispatcher inside lifecycleScope, so it is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            getFragmentViewModel()?.updatePasswordState(newState)
        }
    }

    fun showNormalEmptyFile() {
        FileLogger.d("CategoryRemoteFileFragment", "showNormalEmptyFile")
        val activity = baseActivity
        val layout = emptyContainer
        if (activity != null && layout != null) {
            mFileEmptyController.showDefaultEmptyView(activity, layout, summary = null)
            mFileEmptyController.setEmptyTitle(R.string.empty_file)
            // 8 is View.GONE, so the new-folder button stays hidden.
            mFileEmptyController.setOperationButton(8, R.string.menu_file_list_new_folder)
        }
    }

    override fun exitSelectionMode() {
        // Before data has loaded, leaving selection mode changes nothing.
        if (isDataLoaded) {
            getFragmentViewModel()?.changeListMode(1)
        }
    }

    fun showPasswordError() {
        FileLogger.d("CategoryRemoteFileFragment", "showPasswordError")
        // Password state 1 is recorded before the manager is told and the dialog is shown.
        updatePasswordState(1)
        RemoteDeviceManager.onPasswordError()
        cancellableTask?.showDialog { dialog, which ->
            onDisconnectConfirm(dialog, which)
        }
    }

    fun onFileUiModelChanged(fileState: CategoryRemoteFileViewModel.FileListState, viewModel: CategoryRemoteFileViewModel) {
        FileLogger.d(
            "CategoryRemoteFileFragment",
            "UiModel mUiState =" + fileState.fileList.size + "," + fileState.selectedList.size + "," +
                    fileState.dataState + ", deviceStatus: " + deviceStatus
        )
        // Status 1 or 3 shows the connect view and status 0 re-checks the network. In both cases
        // the list is left untouched. Any other status falls through to the file list.
        if (deviceStatus == 1 || deviceStatus == 3) {
            showDeviceConnectable()
            return
        }
        if (deviceStatus == 0) {
            refreshDeviceState()
            return
        }
        sortEntryView?.let {
            it.setFileCount(getFragmentViewModel()?.getRealFileSize() ?: 0)
        }
        // Mode 2 is selection mode, which uses the selection toolbar. Any other mode updates the
        // empty view and the normal toolbar.
        if (fileState.modeState.getListModel().value != 2) {
            dispatchFileEvent(
                getFragmentViewModel()?.getCurrentFileData()?.value,
                getFragmentViewModel()?.getCurrentFileData()
            )
            if (fileState.fileList.isEmpty()) {
                setEmptyVisibility()
            } else {
                hideEmptyView()
            }
            toolbar2?.let {
                updateToolbarMode(it)
                showToolbarActions(it)
            }
            setNormalHomeDisplay(viewModel.getPathData().value?.path)
            // A list that is not an ArrayList still gets its empty view and toolbar updated, but
            // its data never reaches the adapter.
            if (fileState.fileList !is ArrayList<*>) {
                return
            }
            val fileAdapter = adapter ?: return
            fileAdapter.setDataState(fileState.dataState)
            mFolderTransformAnimator.setFolderChanged(viewModel.isFolderChanged())
            val list = fileState.fileList
            if (list is ArrayList) {
                FileLogger.d("CategoryRemoteFileFragment", "onFileUiModelChanged setData ListMode")
                fileAdapter.setData(list, fileState.selectedList, viewModel.getSelectionKeys())
            }
        } else {
            toolbar2?.let {
                showSelectionToolbar(it)
            }
            val list = fileState.fileList
            if (list is ArrayList) {
                mFolderTransformAnimator.setFolderChanged(viewModel.isFolderChanged())
                adapter?.setData(list, fileState.selectedList, viewModel.getSelectionKeys())
                dispatchSelectedItems(getFragmentViewModel()?.getSelectedItems())
                FileLogger.d("CategoryRemoteFileFragment", "onFileUiModelChanged setData ListMode")
            }
        }
    }

    fun onListModeChanged(viewModel: CategoryRemoteFileViewModel, listMode: Int) {
        // Until the mode state is initialised, only the toolbar tag is set. That tag is read back
        // when leaving selection mode and passed to animateActionMode.
        if (!viewModel.getModeState().isInitialized()) {
            toolbar2?.setTag(R.id.toolbar_animation_id, true)
            return
        }
        FileLogger.d("CategoryRemoteFileFragment", "mListModel=$listMode")
        if (listMode == 2) {
            val navigationController = baseActivity as? NavigationItemController
            if (navigationController != null) {
                navigationController.reset()
                viewModel.setNavigationController(navigationController)
            }
            adapter?.setSelectEnabled(true)
            dispatchSelectedItems(getFragmentViewModel()?.getSelectedItems())
            getFragmentRecyclerView()?.let { recyclerView ->
                val bottomPadding = ViewUtils.getSelectModeBottomPadding(
                    recyclerView,
                    baseActivity?.findViewById<View>(com.oplus.filemanager.category.remotedevice.R.id.navigation_tool)
                )
                recyclerView.setPadding(
                    recyclerView.paddingLeft, recyclerView.paddingTop,
                    recyclerView.paddingRight, bottomPadding
                )
                fastScroller?.setTrackMarginBottom(bottomPadding)
            }
            toolbar2?.let {
                animateActionMode(it, Runnable { initSelectionToolbar(it) })
                it.setTag(R.id.toolbar_animation_id, true)
            }
        } else {
            dispatchFileEvent(
                getFragmentViewModel()?.getCurrentFileData()?.value,
                getFragmentViewModel()?.getCurrentFileData()
            )
            adapter?.setSelectEnabled(false)
            // Outside selection mode the fixed ftp_text_margin_bottom padding is restored for both
            // the list and the scroller track.
            getFragmentRecyclerView()?.let { recyclerView ->
                recyclerView.setPadding(
                    recyclerView.paddingLeft, recyclerView.paddingTop,
                    recyclerView.paddingRight,
                    MyApplication.appContext.resources.getDimensionPixelSize(R.dimen.ftp_text_margin_bottom)
                )
                fastScroller?.setTrackMarginBottom(
                    MyApplication.appContext.resources.getDimensionPixelSize(R.dimen.ftp_text_margin_bottom)
                )
            }
            toolbar2?.let {
                animateActionMode(
                    it,
                    Runnable { onToolbarAnimationEnd(it) },
                    it.getTag(R.id.toolbar_animation_id) == true
                )
                // After any mode change the tag stays true, so every later exit from selection
                // mode passes true.
                it.setTag(R.id.toolbar_animation_id, true)
            }
            (baseActivity as? NavigationItemController)?.refresh()
        }
    }

    fun showPasswordErrorOld() {
        FileLogger.d("CategoryRemoteFileFragment", "showPasswordErrorOld")
        val context = baseActivity
        val layout = emptyContainer
        if (context != null && layout != null) {
            mFileEmptyController.showCustomEmptyView(
                context,
                layout,
                "load_failed_light.json",
                R.string.loading_failed
            )
            val buttonText = context.getString(R.string.set_button_text)
            mFileEmptyController.setButton(0, buttonText) { view ->
                onPasswordRetryClick(view)
            }
            val errorMessage = context.getString(R.string.please_try_correct_password)
            mFileEmptyController.setSummary(0, errorMessage)
        }
    }

    companion object
}
