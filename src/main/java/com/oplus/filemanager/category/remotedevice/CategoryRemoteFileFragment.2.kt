package com.oplus.filemanager.category.remotedevice

import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.FileGridLayoutManager
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import app.base.BaseItemDecoration
import app.base.ToolbarSelectionFragment
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUIInputView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.controller.navigation.NavigationInterface
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FileManagerRecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter
import coui.R as CouiR
import app.loader.BackPressHandler
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import operate.FileOperateController
import app.filemanager.service.ListCallback
import service.RemoteDeviceApi
import task.CancellableTask

class CategoryRemoteFileFragment : ToolbarSelectionFragment<CategoryRemoteFileViewModel>(),
    BackPressHandler,
    NavigationBarView.OnItemSelectedListener,
    FilePreviewView,
    LifecycleListener,
    FileOperateListener {

    companion object

    private var emptyTitleView: TextView? = null
    private var emptySummaryView: TextView? = null
    private var buttonPrimary: COUIButton? = null
    private var buttonSecondary: COUIButton? = null
    private var deviceStatusLayout: ConstraintLayout? = null

    private var isEditMode: Boolean = false

    private var hasShowEmpty: Boolean = false

    private var deviceStatus: Int = 0

    private var deviceStatusListener: ListCallback? = null

    private var fileOperateController: FileOperateController? = null

    private var mToolbar: COUIToolbar? = null

    private var sortEntryView: SortEntryView? = null

    private var mTitle: String? = null

    private var fileLoadTask: CancellableTask? = null

    private var currentDir: String? = null

    private var adapter: RemoteFileAdapter? = null

    private var filePreviewController: FilePreviewMenuListener? = null

    private var gridLayoutManager: FileGridLayoutManager? = null

    private var drawerHelper: SideNavigationGridController? = null

    private var pathBar: BrowserPathBar? = null

    private val mFolderTransformAnimator: FadeSlideItemAnimator by lazy { FadeSlideItemAnimator() }

    private val mFileEmptyController: FileEmptyController by lazy { FileEmptyController(lifecycle) }

    private val sortPopupController: SortPopupController by lazy { SortPopupController(lifecycle) }

    private val itemDecoration: BaseItemDecoration by lazy { BaseItemDecoration() }

    private var loadState: Int = 0

    private var isFirstLoad: Boolean = false

    /**
     * Returns the pending flag and clears it, so it is consumed only once.
     */
    private val isUpdatePending: Boolean
        get() {
            val res = isFirstLoad
            isFirstLoad = false
            return res
        }

    /**
     * This is false when there is no preview controller.
     */
    private val isDefaultOperation: Boolean
        get() = filePreviewController?.canSelectAll() ?: false

    private fun onSelectionEnd() {
        filePreviewController?.onSelectionEnd()
    }

    private fun onInputDialogShow(dialog: AlertDialog) {
        // The first input field may be a plain EditText or a COUIInputView wrapping one. Either
        // way the inner EditText gets focus.
        val inputView = dialog.findViewById<View>(com.velvatra.common.R.id.input_first)
        if (inputView is EditText) {
            requestInputFocus(inputView)
        } else if (inputView is COUIInputView) {
            requestInputFocus(inputView.editText)
        }
        // 5: keep the soft keyboard visible
        dialog.window?.setSoftInputMode(5)
    }

    private fun requestInputFocus(editText: EditText) {
        editText.isFocusable = true
        editText.requestFocus()
    }

    private fun showSelectionToolbar(toolbar: COUIToolbar) {
        // select-all shows as checked only when every real file is selected and at least one is.
        // Without a view model both sizes are null and compare equal, so the count check is what
        // keeps the title unchecked.
        val selectedCount = fragmentViewModel?.uiState?.value?.selectedList?.size ?: 0
        val realFileSize = fragmentViewModel?.realFileSize
        val selectedSize = fragmentViewModel?.uiState?.value?.selectedList?.size
        ToolbarMenuUtils.updateSelectionTitle(
            toolbar,
            selectedCount,
            realFileSize == selectedSize && selectedCount > 0
        )
        ToolbarMenuUtils.setSelectAllEnabled(toolbar, (fragmentViewModel?.realFileSize ?: 0) > 0)

        if (baseActivity is NavigationInterface) {
            val navigation = baseActivity as NavigationInterface
            val canOperate = fragmentViewModel?.uiState?.value?.selectedList?.isNotEmpty() == true
                    && !DragUtils.isDragInProgress
            navigation.setNavigateItemAble(canOperate, false)
        }
    }

    /**
     * Padding changes only when hosted by CategoryRemoteFileActivity. A LARGE window gets dp_16 on
     * both sides and other windows get zero. Top and bottom padding are kept.
     */
    private fun resetRecyclerViewHoriontalPadding(recyclerView: FileManagerRecyclerView) {
        val activity = activity
        if (activity is CategoryRemoteFileActivity) {
            FileLogger.debugWithTag(
                "resetRecyclerViewHoriontalPadding",
                UIConfigMonitor.windowType.name
            )
            if (UIConfigMonitor.windowType == UIConfig.WindowType.LARGE) {
                recyclerView.setPadding(
                    MyApplication.getContext().resources.getDimensionPixelSize(R.dimen.dp_16),
                    recyclerView.paddingTop,
                    MyApplication.getContext().resources.getDimensionPixelSize(R.dimen.dp_16),
                    recyclerView.paddingBottom
                )
            } else {
                recyclerView.setPadding(0, recyclerView.paddingTop, 0, recyclerView.paddingBottom)
            }
        }
    }

    private fun setNormalHomeDisplay(currentPath: String?) {
        val actionBar = baseActivity?.supportActionBar ?: return
        FileLogger.debugWithTag(
            "CategoryRemoteFileFragment",
            "setNormalHomeDisplay currentPath $currentPath"
        )
        val isRoot = isRemoteUserPath(currentPath)
        // The up arrow depends on mode and status. In edit mode it is hidden unless deviceStatus
        // is 2. At the remote root it shows only outside edit mode. Deeper paths always show it.
        if (this.isEditMode && deviceStatus != 2) {
            actionBar.setDisplayHomeAsUpEnabled(false)
        } else if (isRoot) {
            actionBar.setDisplayHomeAsUpEnabled(!this.isEditMode)
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        actionBar.setHomeAsUpIndicator(CouiR.drawable.coui_back_arrow)
    }

    private fun updateEditMenuItem(toolbar: COUIToolbar, editMode: Boolean) {
        val editMenuItem = toolbar.menu.findItem(R.id.actionbar_edit)
        if (editMenuItem != null) {
            if (editMode) {
                editMenuItem.setIcon(com.velvatra.common.R.drawable.color_tool_menu_ic_edit)
                // SHOW_AS_ACTION_ALWAYS | SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                editMenuItem.setShowAsAction(10)
            } else {
                // Outside edit mode the edit item loses its icon and moves to the overflow menu.
                editMenuItem.setIcon(null)
                editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    private fun updateSettingMenuItem(toolbar: COUIToolbar, show: Boolean) {
        val settingMenuItem = toolbar.menu.findItem(R.id.action_setting)
        settingMenuItem?.setVisible(show)
    }

    private fun handleDownloadItem(
        activity: ComponentActivity,
        item: MenuItem,
        selectedFiles: ArrayList<String>?
    ): Boolean {
        // This returns false for any other item or an empty selection, so the caller can handle
        // the click itself.
        if (!selectedFiles.isNullOrEmpty() && item.itemId == com.velvatra.common.R.id.navigation_download) {
            downloadCloudFiles(activity, selectedFiles.toList(), false)
            return true
        }
        return false
    }

    /**
     * The insets are returned unchanged, so they still reach other listeners. Only the two
     * buttons' bottom margins are adjusted.
     */
    private fun applyButtonInsets(view: View, insets: WindowInsets): WindowInsets {
        setButtonBottomMargin(buttonPrimary)
        setButtonBottomMargin(buttonSecondary)
        return insets
    }

    /**
     * This restores the sort entry, path bar and list that are hidden while the empty view is
     * shown.
     */
    private fun hideEmptyView() {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "hideEmptyView")
        mFileEmptyController.hideFileEmptyView()
        sortEntryView?.visibility = View.VISIBLE
        pathBar?.visibility = View.VISIBLE
        fragmentRecyclerView?.visibility = View.VISIBLE
    }

    private fun dismissDialog(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

    private fun onConfirmClick(dialog: DialogInterface?, which: Int) {
        // The dialog is dismissed before leaving the page.
        dialog?.dismiss()
        exitCurrentPage()
    }

    private fun onCancelClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

    private fun onReloadClick(view: View) {
        reloadData(true)
    }

    private fun onDeviceConnectableClick(view: View) {
        val remoteDeviceApi = Injector.injectFactory<RemoteDeviceApi>()
        val currentDevice = remoteDeviceApi?.currentDevice
        // With no current remote device there is nothing to reconnect to, so the page is closed.
        if (currentDevice == null) {
            exitCurrentPage()
        } else {
            // A missing device name is shown as an empty string in the connect dialog.
            context?.let { showConnectDialog(it, currentDevice.deviceName ?: "") }
        }
    }

    private fun runRefreshData() {
        refreshData()
    }

    private fun onEmptyButtonViewClick(view: View) {
        onEmptyButtonClick()
    }

    private fun initToolbar() {
        setAppBarLayout(rootView?.findViewById<AppBarLayout>(com.velvatra.common.R.id.appbar_layout))
        // A toolbar supplied by the preview controller is kept. The layout's toolbar is looked up
        // only when no custom one exists.
        if (filePreviewController?.hasCustomToolbar() != true) {
            mToolbar = rootView?.findViewById(com.velvatra.common.R.id.toolbar)
        }
        setToolbar(mToolbar)
        mToolbar?.let { toolbar ->
            mTitle?.let { toolbar.title = it }
            toolbar.titleMarginStart = 0
            toolbar.setIsTitleCenterStyle(false)
            // The remote file menu is inflated only when deviceStatus is 2. In edit mode the
            // settings item is hidden and the edit item gets its icon.
            if (deviceStatus == 2) {
                toolbar.inflateMenu(R.menu.remote_file_menu)
                updateSettingMenuItem(toolbar, !isEditMode)
                updateEditMenuItem(toolbar, isEditMode)
            }
        }
        baseActivity?.let {
            // The support action bar must be set first, because setNormalHomeDisplay reads
            // supportActionBar and returns early when it is null.
            it.setSupportActionBar(mToolbar)
            setNormalHomeDisplay(currentDir)
        }
    }

    private fun runCheckDeviceStatus() {
        checkDeviceStatus()
    }

    private fun onRefreshClick(view: View) {
        refreshData()
    }

    private fun initPathBar() {
        val pathBar = pathBar ?: return
        FileLogger.debugWithTag(
            "CategoryRemoteFileFragment",
            "initPathBar mCurrentPath = " + this.currentDir
        )
        // Nothing is initialised when the current directory is null or empty. The path bar then
        // keeps whatever state it had.
        val curPath = currentDir ?: return
        if (curPath.isNotEmpty()) {
            fragmentViewModel?.initCurrentPath(curPath)
            pathBar.setPathHelper(fragmentViewModel?.pathHelper)
            pathBar.setSpecailPathProcess(object : BrowserPathBar.PathProcessor {
                override fun getSeparateName(wholePath: String, separateList: Array<String>, index: Int): String {
                    return getPathDisplayName(wholePath, separateList, index)
                }

                // Every path is treated as special, so each segment's label always comes from
                // getPathDisplayName rather than the raw segment.
                override fun isSpecialPath(wholePath: String): Boolean {
                    return true
                }
            })
            pathBar.setOnPathClickListener { position: Int, path: String? ->
                onPathClick(position, path)
            }
                .setTextFocusChangeListener { path: String ->
                    onFocusTextChanged(path)
                }.show()
            pathBar.setCurrentPath(curPath)
        }
    }

    private fun onPathClick(position: Int, path: String?) {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "onPathClick $position, path $path")
        // Path segments under "/remote_mac" (matched ignoring case) are only logged. Clicks on
        // them never reach the view model, so the path bar cannot navigate to that prefix.
        if (path != null && path.startsWith("/remote_mac", true)) {
            FileLogger.debugWithTag("CategoryRemoteFileFragment", "isBelowRemoteRootPath, click not processed")
        } else {
            fragmentViewModel?.clickPathBar(position)
        }
    }

    private fun onFocusTextChanged(currentFocusText: String) {
        mTitle = currentFocusText
        // The title animates only when the view model asks for it. Otherwise it is set directly.
        if (fragmentViewModel?.needTitleAnimation() == true) {
            AnimationUtils2.animateTitleChange(mToolbar, mTitle)
        } else {
            mToolbar?.title = mTitle
        }
    }

    private fun initSideNavigationController() {
        // The controller is created at most once. It needs the recycler view, the activity and its
        // side navigation bar, and stays null until all three exist.
        if (drawerHelper == null) {
            val recyclerView = fragmentRecyclerView
            if (recyclerView != null) {
                val activity = baseActivity
                if (activity != null) {
                    val sideNavigationBar = activity.sideNavigationBar
                    if (sideNavigationBar != null) {
                        drawerHelper = SideNavigationGridController(recyclerView, sideNavigationBar)
                    }
                }
            }
        }
    }
}
