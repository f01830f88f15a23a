package com.oplus.filemanager.category.remotedevice

import android.view.DragEvent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUICardSingleInputView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.MyApplication
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.recycleview.SelectionPredicates
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter
import app.base.BaseFileBean
import app.base.RemoteFileBean
import app.base.BaseVMFragment
import app.loader.BackPressHandler
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import app.filemanager.service.FileOperations
import app.filemanager.service.ListCallback
import app.animation2.SideNavigationGridController
import app.state.DeviceState2
import remotedevice.RemoteDeviceManager
import prefs.PreferencesUtils
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory

class CategoryRemoteFileFragment : BaseVMFragment<CategoryRemoteFileViewModel>(),
    BackPressHandler, NavigationBarView.c_2, FilePreviewView, LifecycleListener, FileOperateListener {

    companion object

    private var connectButton: COUIButton? = null
    private var contentLayout: FrameLayout? = null
    private var deviceCodeInputView: COUICardSingleInputView? = null
    private var passwordInputView: COUICardSingleInputView? = null
    private var passwdInputBox: View? = null
    private var connectLayout: View? = null
    private var hasPendingLoad = false
    private var emptyPasswordPassed = false
    private var fileOperateController: NormalFileOperateController? = null
    private var hasShowEmpty = false
    private var deviceId: String? = null
    private var deviceName: String? = null
    private var deviceStatus = 0
    private var deviceStatusListener: ListCallback? = null
    private var dragHelper: DragScrollHelper? = null
    private var sortEntryView: SortEntryView? = null
    private var currentDir: String? = null
    private var currentTitle: String? = null
    private var adapter: RemoteFileAdapter? = null
    private var filePreviewController: FilePreviewMenuListener? = null
    private var drawerHelper: SideNavigationGridController? = null
    private var pathBar: BrowserPathBar? = null
    private var inputMode = 0

    private val loadStateLazy = lazy { 0 }
    private val pageLazy = lazy { 0 }
    private val sortPopupLazy = lazy { 0 }

    /**
     * 注册设备状态监听器，监听设备连接状态变化
     */
    fun registerDeviceStatusListener() {
        // The callback object is built only on the first call. Every call still passes it to
        // addListCallback.
        if (deviceStatusListener == null) {
            deviceStatusListener = object : ListCallback {
                override fun onLoaded(list: List<*>) {
                }

                override fun onRemoved(list: List<*>) {
                }

                override fun onDeviceUpdate(list: List<*>) {
                    // 取列表中最后一个与当前设备匹配的状态
                    val updateState =
                        (list as List<DeviceState2>).findLast { it.deviceId != null && it.deviceId == currentPath }
                    updateState?.let {
                        // 根据设备最新状态同步页面状态
                        if (viewMode != 2 && it.state == 2) {
                            applyPageState(viewMode = 2)
                        } else if (viewMode == 2 && it.state != 2) {
                            applyPageState(viewMode = it.state)
                        } else if (viewMode == 0 && it.state == 1) {
                            applyPageState(viewMode = 1)
                        } else if (viewMode == 1 && it.state == 0) {
                            applyPageState(viewMode = 0)
                        } else if (viewMode == 3 && it.state == 0) {
                            applyPageState(viewMode = 0)
                        } else if (selectedCount == 1 && it.connectState == 2 && isDeviceConnectable()) {
                            setConnectState(it.connectState)
                            Injector.injectFactory<FileOperations>()?.disconnect()
                            applyPageState(viewMode = 1)
                            // Posted so the selection state and the cancel listener are set after
                            // the current callback has returned and applyPageState has run.
                            handler.post {
                                applySelectionState(true)
                                connectCallback?.setCancelListener { _, _ ->
                                    cancelConnect(
                                        true,
                                    )
                                }
                            }
                        }
                        // This is a separate check, not part of the chain above, so it can run in
                        // the same update as a page-state change.
                        if (selectedCount == 2 && it.connectState == 1 && isDeviceConnectable()) {
                            // onConnectSuccess is posted only from modes 1 and 3, but the connect
                            // state is recorded in every mode.
                            if (viewMode == 1 || viewMode == 3) {
                                handler.post { onConnectSuccess() }
                            }
                            setConnectState(it.connectState)
                        }
                    }
                }
            }
        }
        deviceStatusListener?.also {
            Injector.injectFactory<FileOperations>()?.addListCallback(it)
        }
    }

    fun createMultipleSelectionPredicate(): SelectionPredicates.SelectionPredicate {
        return object : SelectionPredicates.SelectionPredicate {
            override fun canSelectMultiple() = true

            /**
             * Keys must be Int. Any other type makes the cast throw.
             */
            override fun canSetStateForKey(key: Any, nextState: Boolean): Boolean {
                return canSetState(key as Int, nextState)
            }

            /**
             * Every position is allowed, so the filtering depends only on the key check.
             */
            override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
                return true
            }

            fun canSetState(key: Int, nextState: Boolean): Boolean {
                FileLogger.debugWithTag(
                    "CategoryRemoteFileFragment",
                    "canSetStateForKey key $key, nextState $nextState"
                )
                val state = remoteViewModel?.uiState?.value
                state?.let {
                    val baseFile = it.fileList[key]
                    FileLogger.debugWithTag(
                        "CategoryRemoteFileFragment",
                        "createMultiplesSelect baseFile=$baseFile",
                    )
                    // Directories and paths containing emoji cannot be selected. Missing UI state
                    // or a missing entry allows selection.
                    return baseFile?.let { file ->
                        !TextPatterns.containsEmoji(file.data) && !file.isDir
                    }
                        ?: true
                }
                return true
            }
        }
    }

    fun resetPageState() {
        hideEmptyView()
        hideActionBarPreview()
        // Loaded data shows the device name and enters selection mode 1. Otherwise the page falls
        // back to the home display and its menu is cleared.
        if (isDataLoaded()) {
            currentDir = deviceName
            fragmentViewModel?.setSelectionMode(1)
        } else {
            setNormalHomeDisplay(fragmentViewModel?.currentPathState?.value?.path)
            toolbar?.run {
                menu?.clear()
            }
        }
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        filePreviewController = operate
    }

    override fun isSelectionMode(): Boolean {
        return hasShowEmpty
    }

    override fun createViewModel(): CategoryRemoteFileViewModel {
        val viewModel = ViewModelProvider(this).get(CategoryRemoteFileViewModel::class.java)
        // The saved sort type for remote files is passed to the operate controller.
        val type = SortPrefs.getSortType(
            MyApplication.appContext, SortRecordModeFactory.getRemoteMacKey()
        )
        fileOperateController = NormalFileOperateController(lifecycle, 1006, viewModel, type).also {
            it.setResultListener(FileOperatorListenerImpl(viewModel, false))
        }
        return viewModel
    }

    override fun handleDragEvent(event: DragEvent): Boolean {
        dragHelper?.onDragEvent(event)
        // Returns false when no drag helper exists.
        return dragHelper?.shouldScroll() ?: false
    }

    /**
     * 下载云端文件
     */
    fun downloadCloudFiles(fragment: ComponentActivity, list: List<*>, isDownload: Boolean) {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "downloadCloudFile $list")
        val arrayList = ArrayList<Pair<String, Long>>()
        (list as List<BaseFileBean>).forEach {
            // Only non-directory RemoteFileBean entries are sent, as (remotePath, size).
            // Everything else is dropped, and an empty list is still passed on.
            if (it is RemoteFileBean && !it.isDir) {
                arrayList.add(
                    Pair(
                        it.remotePath, it.size
                    )
                )
            }
        }
        // A null deviceId is sent as an empty string. A download request, or a single file,
        // selects the first mode value.
        CategoryRemoteDeviceApi.startFileSelection(
            fragment,
            deviceId.orEmpty(),
            arrayList,
            if (isDownload || arrayList.size == 1) 79 else 78
        )
    }

    fun restoreConnectBtnStatus() {
        FileLogger.infoWithTag("CategoryRemoteFileFragment", "restoreConnectBtnStatus deviceStatus=$deviceStatus")
        // Statuses 1 and 3 both reset the status view. Status 3 is also cleared to 1 through
        // saveConnectingStatus.
        if (deviceStatus == 1 || deviceStatus == 3) {
            updateDeviceStatusView(1)
        }
        if (deviceStatus == 3) {
            saveConnectingStatus(false)
        }
        connectButton?.isEnabled = true
        connectButton?.setText(FileManagerStringIds.connect)
        setPasswdInputBoxEnable(true)
        // When inputMode is 1, the text colors are left unchanged.
        if (inputMode != 1) {
            applyEnabledTextColor()
        }
        stopConnectingAnimation()
    }

    override fun permissionSuccess() {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "permissionSuccess onResumeLoadData")
        onResumeLoadData()
    }

    fun getPasswordTextColor(): Int {
        return loadStateLazy.value
    }

    fun saveConnectingStatus(connecting: Boolean) {
        // A connecting status of 3 falls back to 1 once connecting ends. The per-device flag is
        // stored only when deviceId is set.
        if (deviceStatus == 3 && !connecting) {
            deviceStatus = 1
        }
        deviceId?.let {
            FileLogger.debugWithTag("CategoryRemoteFileFragment", "save status connecting, deviceId=$it $connecting")
            RemoteDeviceManager.connectingStatus[it] = connecting
        }
    }

    override fun toggleSearchMode(isSearch: Boolean): Boolean {
        // In list mode 1 the side navigation is never toggled.
        if (fragmentViewModel?.listModeState?.value == 1) {
            return false
        }
        initSideNavigation()
        // initSideNavigation may leave drawerHelper null, and in that case the toggle reports
        // false.
        if (drawerHelper == null) {
            return false
        }
        // While an animation is running, the call reports true without starting another one.
        return if (drawerHelper?.isRunning() == true) {
            true
        } else {
            drawerHelper?.doOpenOrCloseAnim(
                isSearch,
                ViewUtils2.getScreenSize(activity).x,
                baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0,
                3
            )
            true
        }
    }

    fun getDeviceCodeTextColor(): Int {
        return pageLazy.value
    }

    fun saveEmptyPasswdStatus(isEmpty: Boolean) {
        FileLogger.debugWithTag(
            "CategoryRemoteFileFragment",
            "saveEmptyPasswdStatus deviceId=$deviceId emptyStatus=$isEmpty"
        )
        emptyPasswordPassed = isEmpty
        if (isEmpty) {
            connectButton?.isEnabled = false
            passwordInputView?.editText?.setText("")
        } else {
            connectButton?.isEnabled = true
        }
        // When the fragment has no context, the flag changes in memory but is not persisted.
        context?.let {
            PreferencesUtils.putBoolean(it, buildEmptyPasswordKey(deviceId), isEmpty)
        }
    }

    fun getDisabledTextColor(): Int {
        return sortPopupLazy.value
    }

    fun showConnectingBtnStatus() {
        connectButton?.isEnabled = false
        connectButton?.setText(FileManagerStringIds.connecting)
        setPasswdInputBoxEnable(false)
        // When inputMode is 1, the text colors are left unchanged here as well.
        if (inputMode != 1) {
            applyDisabledTextColor()
        }
        startConnectingAnimation()
    }

    fun getDeviceCodeByChunk(): String {
        val operations = Injector.injectFactory<FileOperations>()
        val id = deviceId
        // Returns an empty string when the id, the operations or the code is missing. For example,
        // "1234567" becomes "123 456 7".
        if (id != null && operations != null) {
            // 设备码每三位一组，以空格分隔显示
            return operations.getDeviceCode(id)?.chunked(3)?.joinToString(" ") ?: ""
        }
        return ""
    }

    fun applyEnabledTextColor() {
        deviceCodeInputView?.editText?.setTextColor(getDeviceCodeTextColor())
        passwordInputView?.editText?.setTextColor(getPasswordTextColor())
    }

    fun buildEmptyPasswordKey(deviceId: String?): String {
        // A null deviceId is formatted as "null", so all devices without an id share one key.
        return "$deviceId-REMOTE_EMPTY_PASSED_STATUS"
    }

    fun applyDisabledTextColor() {
        deviceCodeInputView?.editText?.setTextColor(getDisabledTextColor())
        passwordInputView?.editText?.setTextColor(getDisabledTextColor())
    }

    override fun onPathChanged(path: String, state: Int) {
    }

    fun setPasswdInputBoxEnable(enable: Boolean) {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "setPasswdInputBoxEnable $enable")
        passwdInputBox?.isEnabled = enable
    }

    override fun dismissDialogs() {
        // A missing list mode is treated as mode 1.
        if ((fragmentViewModel?.listModeState?.value ?: 1) == 1) {
            adapter?.notifyDataSetChanged()
        }
        pathBar?.refreshView()
        sortEntryView?.refreshView()
    }

    fun getPathSegmentText(pathShowString: String, separateList: Array<String>, index: Int): String {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "getPathHelperShowString wholePath $pathShowString, separateList ${separateList.contentToString()}, index $index")
        // pathHelper counts from the end while index counts from the start. For example,
        // pathInfoSize 5 and index 1 give pathInfo 3.
        val indexPath = fragmentViewModel?.pathHelper?.let {
            it.pathInfoSize - (index + 1)
        }
        val indexSize = fragmentViewModel?.pathHelper?.pathInfoSize
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "getPathHelperShowString indexSize $indexSize, pathInfoIndex $indexPath")
        // Uses separateList[index] when there is no pathHelper, when index reaches pathInfoSize,
        // or when showName is empty. index must lie within separateList.
        return if (indexPath != null && indexPath >= 0) {
            val pathInfo = fragmentViewModel?.pathHelper?.getPathInfo(indexPath)
            val showText = pathInfo?.showName.orEmpty()
            showText.ifEmpty {
                val text = separateList[index]
                text
            }
        } else {
            val result = separateList[index]
            FileLogger.debugWithTag("CategoryRemoteFileFragment", "getPathHelperShowString pathInfoIndex $indexPath null or < 0, use orginal path $result")
            result
        }
    }
}
