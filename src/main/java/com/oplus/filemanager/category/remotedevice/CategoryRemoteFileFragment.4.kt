package com.oplus.filemanager.category.remotedevice

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUIInputView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import app.base.ToolbarSelectionFragment
import dialogbuilder.AlertDialogBuilder
import app.loader.BackPressHandler
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import app.animation.RecyclerLayoutAnimator
import recentoperate.RecentOperate
import remotedeviceapi.RemoteDeviceApi
import sidenavapi.SideNavigationApi
import java.lang.ref.WeakReference

class CategoryRemoteFileFragment : ToolbarSelectionFragment<CategoryRemoteFileViewModel>(), BackPressHandler,
    NavigationBarView.c_2, FilePreviewView, LifecycleListener,
    FileOperateListener {

    private var adapter: RemoteFileAdapter? = null // 远程设备文件列表的适配器
    private var toolbar: COUIToolbar? = null // 远程设备详情页的Toolbar
    private var sortEntryView: SortEntryView? = null // 排序入口View
    private var pathBar: BrowserPathBar? = null // 路径栏
    private var emptyContainer: FrameLayout? = null // 远程设备展示空白View时的容器
    private var emptyImage: ImageView? = null // 空白页面的图片
    private var remoteDeviceHelper: AlertDialogBuilder? = null // 输入密码弹窗的Builder
    private var alertDialog: AlertDialog? = null // 输入密码弹窗
    private var emptyPasswordPassed: Boolean = false
    var fileOperateController: NormalFileOperateController? = null // 远程文件操作控制器

    // 为true时在initData中加载数据
    private var isInitialLoad = true
    private var deviceId: String? = null // 远程设备ID
    private var deviceStatus: Int = 0 // 远程设备连接状态
    private var deviceName: String? = null // 远程设备名称
    private var guideMode: RecyclerLayoutAnimator? = null
    private var gridLayoutManager: FileGridLayoutManager? = null
    private var guideLayout: View? = null

    override fun initData(savedInstanceState: Bundle?) {
        getFragmentRecyclerView()?.also { recyclerView ->
            val manager = FileGridLayoutManager(context, 1).apply {
                // Rows whose view type is 101, 103 or 105 span the whole row, and every other row
                // takes one span. With no adapter each position takes one span.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val viewType = adapter?.getItemViewType(position) ?: return 1
                        return if (viewType == 101 || viewType == 103 || viewType == 105) {
                            spanCount
                        } else {
                            1
                        }
                    }
                }
            }
            gridLayoutManager = manager // 设置GridLayoutManager以支持不同视图类型的布局

            recyclerView.addItemDecoration(createItemDecoration()) // 添加Item装饰器
            recyclerView.isNestedScrollingEnabled = true // 设置recyclerView支持嵌套滑动
            recyclerView.clipToPadding = false // 设置recyclerView子视图可以绘制在padding区域
            recyclerView.layoutManager = gridLayoutManager!! // 设置recyclerView的布局管理器
            recyclerView.itemAnimator = mFolderTransformAnimator // 设置recyclerView的动画效果
            recyclerView.itemAnimator?.apply {
                // All four item animations use the same 100 ms duration.
                moveDuration = 100L
                changeDuration = 100L
                removeDuration = 100L
                addDuration = 100L
            }
            configureRecyclerView(recyclerView) // 配置recyclerView
            adapter?.also { recyclerView.adapter = it } // 设置适配器
            getContainerView()?.apply {
                // Padding depends on measured sizes, so while the container is not laid out, or
                // has a layout pending, the work waits for the next layout pass.
                if (!isLaidOut || isLayoutRequested) {
                    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View?,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // The listener removes itself first, so the padding runs once and not
                            // on every later layout change.
                            v?.removeOnLayoutChangeListener(this)
                            // The fragment may be detached by the time layout happens, so padding
                            // is skipped then, but updateListPadding still runs.
                            if (isAdded) {
                                // A bottom padding that is already set is kept. The dimension is
                                // applied only when it is zero, so repeated calls never stack.
                                val paddingBottom = if (recyclerView.paddingBottom == 0) {
                                    MyApplication.getContext().resources.getDimensionPixelSize(
                                        R.dimen.ftp_text_margin_bottom
                                    )
                                } else {
                                    recyclerView.paddingBottom
                                }
                                recyclerView.setPadding(
                                    recyclerView.paddingLeft,
                                    ViewUtils2.getAppBarTotalHeight(appBarLayout),
                                    recyclerView.paddingRight,
                                    paddingBottom
                                )
                            }
                            updateListPadding(false)
                        }
                    })
                } else {
                    if (isAdded) {
                        val paddingBottom = if (recyclerView.paddingBottom == 0) {
                            MyApplication.getContext().resources.getDimensionPixelSize(
                                R.dimen.ftp_text_margin_bottom
                            )
                        } else {
                            recyclerView.paddingBottom
                        }
                        recyclerView.setPadding(
                            recyclerView.paddingLeft,
                            ViewUtils2.getAppBarTotalHeight(appBarLayout),
                            recyclerView.paddingRight, paddingBottom
                        )
                    }
                    updateListPadding(false)
                }
            }
            recyclerView.setLoadStateForScroll(this)
        }
        initPathBar()
        // Data loads here only while isInitialLoad is true.
        if (isInitialLoad) {
            FileLogger.debug(TAG, "initData onResumeLoadData")
            onResumeLoadData()
        }
        // Without storage permission the sort entry is reset with order 0.
        if (!hasStoragePermission()) {
            sortEntryView?.updateSortOrderView(0)
        }

        // Unless deviceStatus is 2, a refresh is queued on the list 500 ms later.
        if (deviceStatus != 2) {
            getFragmentRecyclerView()?.postDelayed(
                { onRefreshRequested(this) }, 500
            )
        }
        val fragmentViewModel = getFragmentViewModel()
        // The lambda reads the selection each time it is called, so a share gets the items
        // selected at that moment.
        TouchShareSupplier.register(this) { fragmentViewModel?.getSelectItems() }
    }

    fun refreshRemoteDeviceStatus() {
        FileLogger.debug(TAG, "refreshRemoteDeviceStatus")
        val remoteDeviceApi: RemoteDeviceApi? = LazyResolver.injectFactory<RemoteDeviceApi>()
        // The refresh result is ignored.
        remoteDeviceApi?.refreshDeviceStatus { }
    }

    override fun onRestoreState(bundle: Bundle?) {
        // Restored state replaces the fragment arguments with the saved bundle.
        setArguments(bundle)
    }

    // 连接远程设备，连接结果切到主线程处理
    fun connectDevice(path: String?) {
        val remoteDeviceApi: RemoteDeviceApi? = LazyResolver.injectFactory<RemoteDeviceApi>()
        // A null deviceId is passed as an empty string. The result is posted to handler, so
        // dialogs and state changes run on its thread.
        remoteDeviceApi?.connect(deviceId ?: "", path) { result: Int ->
            handler.post {
                when (result) {
                    14 -> {
                        hideLoading()
                        // On result 14 the connect state is set only when connectTarget is
                        // connectable. Otherwise the user is asked to confirm, and reconnect(true)
                        // runs on confirm.
                        if (isConnectable(connectTarget)) {
                            setConnectState(1)
                            onConnectSuccess()
                            connectDialogHelper?.dismiss()
                        } else {
                            connectDialogHelper?.showConfirmDialog { _, _ ->
                                reconnect(true)
                            }
                        }
                    }
                    15 -> {
                        hideLoading()
                        FileLogger.debug(TAG, "This computer has been connected to other devices")
                        connectDialogHelper?.showErrorDialog(3)
                    }
                    16 -> {
                        hideLoading()
                        FileLogger.warn(TAG, "not support file")
                        // The dialog is shown only while mActivity is set. Result 15 shows its
                        // dialog without this check.
                        if (mActivity != null) {
                            connectDialogHelper?.showNotSupportDialog()
                        }
                    }
                    17 -> {
                        hideLoading()
                        FileLogger.warn(TAG, "The current device is connecting to other PC")
                        if (mActivity != null) {
                            connectDialogHelper?.showErrorDialog(2)
                        }
                    }
                    else -> {
                    }
                }
                // This runs after every result, including codes outside 14 to 17 that show
                // nothing.
                finishConnecting()
            }
        }
    }

    fun updateEmptyContainerHeight(includePathBar: Boolean) {
        // Nothing is resized while the fragment has no context.
        context ?: return

        val rootViewHight = getRootView()?.measuredHeight ?: 0
        val toolbarHeight = toolbar?.measuredHeight ?: 0
        val pathBarHeight = pathBar?.measuredHeight ?: 0
        // pathBar must be set and carry LinearLayout.LayoutParams, or this cast throws.
        val pathBarMarginTop = (pathBar?.layoutParams as LinearLayout.LayoutParams).topMargin
        FileLogger.debug(
            TAG,
            "updateEmptyContainerHeight rootViewHight ${rootViewHight}, toolbarHeight ${toolbarHeight}, pathBarHeight ${pathBarHeight}, marginTop ${pathBarMarginTop}, includePathBar: $includePathBar"
        )
        // For example, with root 2000, toolbar 200, path bar 100 and margin 20, the result is 1800
        // with the path bar included and 1680 without it.
        var result = rootViewHight - toolbarHeight
        if (!includePathBar) {
            result -= (pathBarHeight + pathBarMarginTop)
        }
        FileLogger.debug(TAG, "updateEmptyContainerHeight result ${result}")
        emptyContainer?.layoutParams =
            (emptyContainer?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                height = result
            }
    }

    override fun getOperatorResultListener(recentOperateBridge: RecentOperate.Bridge): RecentOperate.ResultListener? {
        return fileOperateController?.getOperateResultListener()
    }

    override fun updateToolbar(toolbar: COUIToolbar?) {
        this.toolbar = toolbar
    }

    fun connectDeviceOld() {
        val remoteDeviceApi: RemoteDeviceApi? = LazyResolver.injectFactory<RemoteDeviceApi>()
        val activity = getBaseActivity()
        if (activity != null && remoteDeviceApi != null) {
            // Nothing happens unless both the activity and the API are available. A null deviceId
            // is sent as an empty string.
            remoteDeviceApi.connectOld(activity, deviceId ?: "")
        }
    }

    fun updateSideNavStatus(status: Int) {
        FileLogger.debug(TAG, "update sideNav status=$status")
        val sideNavigationApi: SideNavigationApi? = LazyResolver.injectFactory<SideNavigationApi>()
        // The side navigation is updated only when both deviceId and parentFragment are present.
        deviceId?.also { deviceId ->
            (parentFragment)?.also { parentFragment ->
                sideNavigationApi?.updateDeviceStatus(parentFragment, deviceId, status)
            }
        }
    }

    override fun getCurrentPath(): String {
        // Returns an empty string until a current path has been posted.
        return getFragmentViewModel()?.getCurrentPathLiveData()?.value?.path ?: ""
    }

    // 显示密码弹窗
    fun showPasswordDialog(requestFocus: Boolean) {
        val activity: Context = context ?: return
        remoteDeviceHelper =
            AlertDialogBuilder(activity, R.style.COUIAlertDialog_CountEdit).apply {
                setTitle(
                    String.format(
                        getString(R.string.mac_modify_input_psw),
                        getString(R.string.oplus_interconnect)
                    )
                )
                setPositiveButton(R.string.dialog_ok, null, false)
                setNegativeButton(R.string.alert_dialog_no, null)
                setCancelable(true)
            }
        // getButton only returns buttons after show(), so the disabled state and the click
        // listener are applied after this line.
        alertDialog = remoteDeviceHelper!!.show()
        // -1 is DialogInterface.BUTTON_POSITIVE.
        val button = alertDialog?.getButton(-1)
        // The button starts disabled because the input is empty. The text watcher enables it.
        button?.isEnabled = false
        button?.setOnClickListener(createPasswordConfirmListener())
        val inputView = alertDialog?.findViewById<COUIInputView>(R.id.input_first)
        inputView?.editText?.addTextChangedListener(ButtonEnableTextWatcher(button))
        // Focus moves to the input only when the caller asks for it.
        alertDialog?.takeIf { requestFocus }?.focusFirstInput()
    }

    fun adjustButtonWidth(button: COUIButton?) {
        button?.also {
            it.layoutParams.width =
                it.context.resources.getDimension(R.dimen.fragment_primary_button_witch).toInt()

            val layoutParams = it.layoutParams as ViewGroup.LayoutParams
            val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
            marginLayoutParams?.marginStart = 0
            marginLayoutParams?.marginEnd = 0
            // The params are assigned again so the new width and the zeroed margins take effect in
            // a new layout.
            it.layoutParams = layoutParams
        }
    }

    // 输入框有内容时才允许点击确认按钮
    private class ButtonEnableTextWatcher(
        button: Button?
    ) : TextWatcher {
        /**
         * A weak reference keeps the watcher from holding the button after the dialog is gone.
         * Once it is cleared, changes are ignored.
         */
        private val btnRef = WeakReference(button)

        override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
            val btn = btnRef.get() ?: return
            // Any non-empty text enables the button, even whitespace only.
            btn.isEnabled = cs.toString().isNotEmpty()
        }
    }

    companion object {
        private const val TAG = "CategoryRemoteFileFragment"
    }
}
