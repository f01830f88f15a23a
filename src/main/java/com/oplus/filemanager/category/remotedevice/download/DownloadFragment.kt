/*
 * Drives the screen that downloads one or more files from a remote device and then opens the
 * single file or moves to a category screen. Arguments are read in onAttach and decide between a
 * single-file layout and a list layout; initView builds the views and startObserve wires the
 * ViewModel's LiveData and a device-state listener to them. The progress button's visible state
 * (0–3) and the ViewModel's statusLiveData pair (state, progress) are compared on every click to
 * choose start, resume, pause, retry or cancel. Device-state changes feed downloadMode, which both
 * the click handling and the tips text depend on.
 */
package com.oplus.filemanager.category.remotedevice.download

import app.fold.FoldConfig
import remote.download.ui.DownloadFileAdapter
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import ui.span.ColorClickableSpan
import com.bumptech.glide.Glide
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import app.loader.BackPressHandler
import com.velvatra.common.interfaces.TransformNextFragmentListener
import com.velvatra.common.utils.FileExtensions
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.filemanager.category.remotedevice.R as RemoteDeviceR
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import com.oplus.filemanager.category.remotedevice.download.service.DownloadTaskInfo
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard
import coui.R as CouiR
import app.grid.BottomSpaceDecoration
import app.state.DeviceState2 as DeviceState
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.WindowUtils
import app.base.BaseVMFragment
import app.ui.DrawableMarginSpan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.filemanager.service.FileOperations
import app.filemanager.service.ListCallback
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.ColorUtils
import app.fold.OrientationEvent
import app.fold.ScreenFoldConfig
import app.fold.ScreenSizeEvent
import viewstyle.styleAsButton

class DownloadFragment : BaseVMFragment<DownloadViewModel>(), BackPressHandler {
    
    private var deviceId: String = ""
    private var downloadFiles: List<DownloadRemoteFileBean> = emptyList()
    /**
     * Defaults to 78 when the argument is absent; only 79 turns on open mode, and 78 or 79 also
     * forces a fresh pending intent when the save path arrives.
     */
    private var code: Int = 78
    private var isSingleFile: Boolean = false
    private var isOpen: Boolean = false
    /**
     * Last device state passed to onDeviceStatusChanged; starts at 2, and a value other than 2
     * makes a retry click finish the page instead of restarting the download.
     */
    private var downloadMode = 2
    private var deviceStatusListener: ListCallback? = null
    private var pendingIntent: PendingIntent? = null
    /**
     * Set from the arguments and cleared once the button shows state 1, so only the first click on
     * a zero-progress button can resume the existing task.
     */
    private var continueDownload: Boolean = false


    private var progressView: COUIInstallLoadProgress? = null
    private var cancelButton: TextView? = null
    private var singleFileLayout: View? = null
    private var multiFileRecycler: COUIRecyclerView? = null
    private var adapter: DownloadFileAdapter? = null
    private var singleFileTitle: TextViewSnippet? = null
    private var singleFileSize: TextView? = null
    private var downloadTipsView: TextView? = null
    private var bottomAreaLayout: ViewGroup? = null
    
    private lateinit var viewModel: DownloadViewModel
    
    override fun getLayoutResId(): Int {
        return RemoteDeviceR.layout.fragment_download
    }
    
    /**
     * Reads the arguments and checks them before any view exists: an empty file list throws, and
     * so does open mode (code 79) with more than one file, because openFile is only ever given
     * downloadFiles[0].
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With no arguments the method returns here, so the defaults stay and viewModel is not
        // created.
        val args = arguments ?: return
        deviceId = args.getString(KEY_DEVICE_ID, "")
        code = args.getInt(KEY_CODE, 78)
        continueDownload = args.getBoolean(KEY_CONTINUE_DOWNLOAD, false)
        downloadFiles = args.getParcelableArrayList<DownloadRemoteFileBean>(KEY_PATH_LIST) ?: arrayListOf()
        pendingIntent = args.getParcelable(KEY_PENDING_INTENT)
        if(downloadFiles.isEmpty()){
            throw IllegalArgumentException("download path must not be empty")
        }
        isSingleFile = downloadFiles.size == 1
        isOpen = 79 == code
        FileLogger.d(TAG, "onAttach deviceId:$deviceId downloadFiles:$downloadFiles code:$code, continueDownload:$continueDownload")
        if(isOpen && !isSingleFile){
            throw IllegalArgumentException("only support open one file!!!")
        }
        viewModel = ViewModelProvider(this).get(DownloadViewModel::class.java)
    }

    /**
     * After a restore the ViewModel listener is registered again, because no click will call
     * startDownload to do it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (savedInstanceState != null) {
            viewModel.registerListener()
        }
        return view
    }

    /**
     * When resuming an existing task, the button is put straight into state 1 so the first click
     * takes the resume branch of handleDownloadClick instead of starting a new download.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (continueDownload) {
            FileLogger.i(TAG, "initData continue download")
            progressView?.setState(1)
            viewModel.registerListener()
        }
    }

    /**
     * initToolbar must run first: it sets rootView and appBarLayout, which initMultiFileLayout and
     * the insets listener below both use; bindViews comes last so the button and tips views exist
     * before startObserve pushes values into them.
     */
    override fun initView(rootView: View) {
        initToolbar(rootView)
        if(isSingleFile){
            initSingleFileLayout(rootView)
        }else{
            initMultiFileLayout(rootView)
        }
        bindViews(rootView)
        this.rootView?.setOnApplyWindowInsetsListener(windowInsetsListener)
    }

    /**
     * Sets the bottom area's margin from the bottom system-bar inset: 40dp when there is no inset,
     * 24dp when there is one. A landscape tablet layout treats the inset as 0, so it always gets
     * 40dp. The insets are returned unchanged for other listeners.
     */
    private val windowInsetsListener = View.OnApplyWindowInsetsListener { _, insets ->
        val navigationBarInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        val isLandScapePad = WindowUtils.isLandscape(context) && WindowUtils.isTabletLayout(context)
        val bottomInset = if (isLandScapePad) 0 else navigationBarInset
        bottomAreaLayout?.let {
            val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
            var insetDp = it.context.resources.getDimension(R.dimen.dimen_40dp)
            if (bottomInset > 0) {
                insetDp = it.context.resources.getDimension(R.dimen.dimen_24dp)
            }
            FileLogger.d(TAG, "window inset bottomMargin:$insetDp")
            layoutParams.bottomMargin = insetDp.toInt()
            it.layoutParams = layoutParams
        }
        insets
    }

    /**
     * The save-path observer is registered before the status observer, so the tips text and
     * pending intent are set up from the path before any state change is drawn.
     */
    override fun startObserve() {
        startSavePathObserver()
        startTotalDownloadProgressObserver()
        startDownloadCompleteFileObserver()
        registerRemoteDeviceStatusListener()
    }

    /**
     * A ViewStub can be inflated only once, so the non-null check stops a second call from
     * inflating again.
     */
    private fun initSingleFileLayout(root: View) {
        val activity = getBaseActivity() ?: return
        if(singleFileLayout != null){
            FileLogger.i(TAG, "initSingleFileLayout inflate over once")
            return
        }
        val singleFileLayoutStub = root.findViewById<ViewStub>(RemoteDeviceR.id.single_file_layout)
        singleFileLayout = singleFileLayoutStub.inflate()
        val singleFileIcon = singleFileLayout?.findViewById<FileThumbView>(RemoteDeviceR.id.single_file_icon) ?: return
        val videoTypeView = singleFileLayout?.findViewById<TextView>(RemoteDeviceR.id.video_type_tv)
        singleFileTitle = singleFileLayout?.findViewById<TextViewSnippet>(RemoteDeviceR.id.single_file_title_tv)
        singleFileSize = singleFileLayout?.findViewById<TextView>(RemoteDeviceR.id.single_file_size_tv)
        val downloadRemoteFileBean = downloadFiles[0]
        val category = downloadRemoteFileBean.localType
        // Files whose localType is neither 4 nor 16 get a thumbnail through FileImageLoader; types
        // 4 and 16 are loaded with Glide at a 108dp square, falling back to the category's default
        // icon on error.
        if (4 != category && 16 != category){
            singleFileIcon.setStrokeStyle(0)
            FileImageLoader.instance.displayThumbnail(
                downloadRemoteFileBean,
                singleFileIcon,
                0,
                0,
                1,
                true,
                true,
            )
        }else{
            singleFileIcon.setStrokeStyle(6)
            val inset = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_108dp)
            val defaultRes = FileIconHelper.getFileIconResId(category)
            Glide.with(this).asBitmap().load(downloadRemoteFileBean).override(inset, inset).error(defaultRes).into(singleFileIcon)
        }
        // Only for localType 16, an extra label shows the file's extension taken from its display
        // name.
        if(16 == downloadRemoteFileBean.localType){
            videoTypeView?.visibility = View.VISIBLE
            val apkType = FileExtensions.getExtension(downloadRemoteFileBean.displayName)
            videoTypeView?.text = apkType
        }
        val fileName = downloadRemoteFileBean.displayName
        singleFileTitle?.setText(fileName)
        singleFileTitle?.reapplyEllipsis()
        // The size line uses the total of all files, which for this layout is the one file.
        singleFileSize?.text = resources.getString(R.string.single_file_size, viewModel.formatTotalSize(downloadFiles))
    }

    /**
     * Builds the list layout once, passes the adapter the combined size string, and ties the
     * divider app bar to the list's scrolling.
     */
    private fun initMultiFileLayout(root: View) {
        val activity = getBaseActivity() ?: return
        if(multiFileRecycler != null){
            FileLogger.i(TAG, "initSingleFileLayout inflate over once")
            return
        }
        val multiFileLayoutStub = root.findViewById<ViewStub>(RemoteDeviceR.id.multi_file_layout)
        val multiFileLayout = multiFileLayoutStub.inflate()
        multiFileRecycler = multiFileLayout.findViewById<COUIRecyclerView>(RemoteDeviceR.id.recycler_multi_file)
        multiFileRecycler?.setLayoutManager(LinearLayoutManager(getContext()))
        val size = viewModel.formatTotalSize(downloadFiles)
        adapter = DownloadFileAdapter(activity, downloadFiles, size)
        adapter?.setHasStableIds(true)
        multiFileRecycler?.addItemDecoration(BottomSpaceDecoration(R.dimen.dimen_32dp))
        multiFileRecycler?.setAdapter(adapter)
        val appBarLayout = appBarLayout
        (appBarLayout as? COUIDividerAppBarLayout)?.bindRecyclerView(multiFileRecycler)
        root.findViewById<View>(RemoteDeviceR.id.divider_line).setVisibility(View.VISIBLE)
    }


    
    /**
     * Finds the coordinator and app bar through the inherited rootView and appBarLayout fields,
     * makes the toolbar the activity's action bar with a back arrow, and sets the app bar's top
     * padding to m_2.l(baseActivity) while keeping its other padding.
     */
    private fun initToolbar(rootView: View) {
        this.rootView = rootView.findViewById(RemoteDeviceR.id.coordinator_layout)
        appBarLayout = rootView.findViewById(RemoteDeviceR.id.toolbar_layout)
        toolbar = rootView.findViewById<COUIToolbar>(R.id.toolbar)
        toolbar?.apply {
            title = ""
            titleMarginStart = 0
            setIsTitleCenterStyle(false)
        }
        val baseActivity = getBaseActivity()
        if (baseActivity != null) {
            baseActivity.setSupportActionBar(toolbar)
            getBaseActivity()?.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(CouiR.drawable.coui_back_arrow)
            }
        }
        
        appBarLayout?.setPadding(
            appBarLayout?.getPaddingLeft() ?: 0,
            m_2.l(baseActivity),
            appBarLayout?.getPaddingRight() ?: 0,
            appBarLayout?.getPaddingBottom() ?: 0
        )
    }
    
    /**
     * LinkMovementMethod is needed so the clickable save-path span in the tips text receives taps.
     */
    private fun bindViews(view: View) {
        bottomAreaLayout = view.findViewById(RemoteDeviceR.id.bottom_area_layout)
        downloadTipsView = view.findViewById(RemoteDeviceR.id.tv_download_tips)
        downloadTipsView?.movementMethod = LinkMovementMethod.getInstance()
        progressView = view.findViewById(RemoteDeviceR.id.progress_download)
        // The max is 100; handleDownloadComplete and handleDownloadClick treat progress equal to
        // this max as finished.
        progressView?.setMax(100)
        // Returning true consumes the touch so no click fires. A touch reaches onProgressClick
        // only when the view is clickable and its drawn state matches the ViewModel's state. For
        // example, just after startDownload the view is unclickable until the next status emission
        // makes it clickable again.
        progressView?.setOnTouchListener { view, _ ->
            val isClickable = view.isClickable
            val stateText = progressView?.getState()
            val modelText = viewModel.statusLiveData.value?.first
            FileLogger.d(TAG, "onTouch isClickable: $isClickable view:${getStateText(stateText)} model:${getStateText(modelText)}")
            if(isClickable && stateText == modelText) {
                return@setOnTouchListener false
            }
            true
        }
        progressView?.setOnClickListener { onProgressClick(it) }
        cancelButton = view.findViewById(RemoteDeviceR.id.btn_cancel_download)
        cancelButton.styleAsButton()
        cancelButton?.setOnClickListener { onCancelClick(it) }
    }

    private fun onProgressClick(view: View) {
        handleDownloadClick()
    }

    /**
     * For each (state, progress) pair, the button is made clickable again and then drawn.
     * setProgress runs before updateButtonText so the percentage text reads the new value, and
     * completion is checked last.
     */
    fun startTotalDownloadProgressObserver() {
        viewModel.statusLiveData.observe(this) {
            FileLogger.d(TAG, "startTotalDownloadProgressObserver $it")
            val state = it.first
            val progress = it.second
            progressView?.setClickable(true)
            progressView?.setState(state)
            progressView?.setProgress(progress)
            updateButtonText(state)
            handleDownloadComplete(progress)
        }
    }

    /**
     * Runs on the main thread because the callback can arrive from elsewhere. downloadMode is
     * stored before the early return, so a state seen while the button is still at 0 still affects
     * later clicks.
     */
    private fun onDeviceStatusChanged(status: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            FileLogger.d(TAG, "onDeviceStatusChanged status: $status")
            downloadMode = status
            val isDefault = progressView?.getState() == 0
            if(isDefault) {
                FileLogger.i(TAG, "onDeviceStatusChanged current download status is default")
                return@launch
            }
            // States 0 and 1 set an offline or waiting tip and force the ViewModel state to 3
            // while keeping the current progress. The observer then shows the retry text, and
            // because downloadMode is no longer 2, updateButtonText keeps this tip. State 2 only
            // changes the tip, depending on mobile data.
            when(status) {
                0 -> {
                    if (DeviceStatusUtils.isNetworkAvailable(MyApplication.appContext)) {
                        downloadTipsView?.setText(R.string.device_offline_please_connect_device)
                    }else {
                        downloadTipsView?.setText(R.string.no_network_please_check_network_and_retry)
                    }
                    viewModel.statusLiveData.value = Pair(3, viewModel.statusLiveData.value?.second ?: 0)
                }
                1 -> {
                    if (DeviceStatusUtils.isNetworkAvailable(MyApplication.appContext)) {
                        downloadTipsView?.setText(R.string.device_to_be_connected_please_connect_device)
                    }else {
                        downloadTipsView?.setText(R.string.server_exception_please_retry)
                    }
                    viewModel.statusLiveData.value = Pair(3, viewModel.statusLiveData.value?.second ?: 0)
                }
                2 -> {
                    val isConnected = DeviceStatusUtils.isMobileDataConnected(MyApplication.appContext)
                    if (isConnected){
                        downloadTipsView?.setText(R.string.downloading_will_consume_mobile_traffic)

                    }else {
                        downloadTipsView?.setText(R.string.leave_curren_page_cannot_affect_download_tips)
                    }
                }
            }
        }
    }

    /**
     * The listener object is created once and reused, and it is registered with FileOperations
     * each time this runs; onDestroyView removes it.
     */
    private fun registerRemoteDeviceStatusListener() {
        if (deviceStatusListener == null) {
            deviceStatusListener = object : ListCallback {
                override fun onUpdated(list: List<DeviceState>) {
                    // If several entries share the deviceId, the last one in the list is used.
                    var newDeviceState: DeviceState? = null
                    list.forEach {
                        if (it.deviceId == deviceId) {
                            newDeviceState = it
                        }
                    }
                    newDeviceState?.let {
                        // Reports only real changes, for example mode 2 then state 0 calls
                        // onDeviceStatusChanged(0), mode 0 then state 2 calls it with 2, and mode
                        // 0 then state 1 calls it with 1. A state equal to the current mode
                        // matches no branch and is ignored.
                        when{
                            downloadMode != 2 && it.state == 2 -> {
                                onDeviceStatusChanged(2)
                            }
                            downloadMode == 2 && it.state != 2 ->{
                                onDeviceStatusChanged(it.state)
                            }
                            downloadMode == 0 && it.state == 1 ->{
                                onDeviceStatusChanged(1)
                            }
                            downloadMode == 1 && it.state == 0 ->{
                                onDeviceStatusChanged(0)
                            }
                        }
                    }
                }

                override fun onLoaded(list: List<DeviceState>) {
                }

                override fun onRemoved(list: List<DeviceState>) {
                }
            }
        }
        deviceStatusListener?.let {
            val remoteDeviceApi = Injector.injectFactory<FileOperations>()
            remoteDeviceApi?.addListCallback(it)
        }
    }
    
    /**
     * Each new save path is stored in the ViewModel's static holder, shown in the tips text, and
     * applied to every file bean's save directory, so a path chosen before a download starts is
     * used by it. A null path throws on the !! below.
     */
    private fun startSavePathObserver() {
        viewModel.savePathLiveData.observe(this) { path ->
            val baseActivity = getBaseActivity() ?: return@observe
            FileLogger.d(TAG, "startSavePathObserver savePath:$path")
            DownloadViewModel.setSavePath(path!!)
            downloadTipsView?.text = getSavePathSpannable(baseActivity, path)
            downloadFiles.forEach { it.resetSaveDir(path) }
            // The pending intent is built from the first file's originalPath, or from the save
            // path when that is null.
            if(pendingIntent == null || code == 78 || code == 79){
                val singleCode = downloadFiles[0].originalPath
                pendingIntent = DownloadTaskInfo.createActivityPendingIntent(baseActivity, singleCode ?: path)
            }
        }
    }
    
    /**
     * Fires on every status emission but acts only when progress equals the button's max, e.g. 100
     * of 100. Open mode then opens the single file, and any other mode jumps to the category
     * screen with all files.
     */
    private fun handleDownloadComplete(progress: Int) {
        val maxProgress = progressView?.getMax()
        val isComplete = maxProgress != null && progress == maxProgress
        FileLogger.d(TAG, "handleDownloadComplete complete:$isComplete ,isOpen:$isOpen")
        if (!isComplete) {
            return
        }
        val baseActivity = getBaseActivity() ?: return
        if (isOpen) {
            viewModel.openFile(baseActivity, downloadFiles[0])
        } else {
            viewModel.jumpCategoryRemoteFileActivity(baseActivity, downloadFiles.toMutableList())
        }
    }
    
    /**
     * Chooses an action from two states: progressViewState is what the button shows and cur is the
     * ViewModel's last state (0 when there is none). A finished button only reopens the file in
     * open mode and otherwise does nothing.
     */
    private fun handleDownloadClick() {
        val baseActivity = getBaseActivity() ?: return
        val cur = viewModel.statusLiveData.value?.first ?: 0
        val progressViewState = progressView?.getState() ?: return
        val progressViewProgress = progressView?.getProgress()
        val isProgressViewComplete = progressViewProgress == progressView?.getMax()

        val currentStateText = getStateText(progressViewState)
        val lastStateText = getStateText(cur)
        FileLogger.d(TAG, "handleDownload current state:$currentStateText last:$lastStateText progress:${progressView?.getProgress()}")

        when{
            isProgressViewComplete -> {
                when {
                    isOpen -> viewModel.openFile(baseActivity, downloadFiles[0])
                }
                return
            }
        }

        val appId = viewModel.getCurrentTaskId()
        // Button state 0 starts a new download and locks the button until the next status emission
        // re-enables it.
        when (progressViewState) {
            0 -> {
                viewModel.startDownload(baseActivity, deviceId, downloadFiles.toMutableList(), code, pendingIntent)
                progressView?.setClickable(false)
            }

            1 -> {
                // A partly finished state-1 button: model state 2 resumes the task, model state 3
                // restarts when the device state is 2 and otherwise cancels and closes. Any other
                // model state does nothing.
                if(progressView?.getProgress() != 0){
                    when(cur){
                        2 -> viewModel.continueDownload(baseActivity, deviceId, appId)
                        3 ->
                            when(downloadMode) {
                                2 -> {
                                    viewModel.startDownload(baseActivity, deviceId, downloadFiles.toMutableList(), code, pendingIntent)
                                    progressView?.setClickable(false)
                                }
                                else ->{
                                    finishPage()
                                }
                            }
                    }
                    return
                }
                when {
                    // At zero progress, a continued task is resumed once by its current task id
                    // rather than started again.
                    continueDownload -> {
                        FileLogger.i(TAG, "handleDownload continue download:$appId")
                        viewModel.continueDownload(baseActivity, deviceId, appId)
                        return
                    }
                }
                updateButtonText(progressViewState)
                viewModel.startDownload(baseActivity, deviceId, downloadFiles.toMutableList(), code, pendingIntent)
                progressView?.setClickable(false)
            }

            // Button state 2 pauses only while the ViewModel still reports 1, so a click in the
            // gap between the two states does nothing.
            2 -> {
                when(cur) {
                    1 -> viewModel.pauseDownload(baseActivity, deviceId, appId)
                }
            }
            // Button state 3 cancels the task and closes the screen, the same as the cancel
            // button.
            3 -> {
                finishPage()
            }
        }
    }

    /**
     * Cancels the ViewModel's current task for this device before finishing the activity, so
     * leaving this way never leaves that task running.
     */
    private fun finishPage(){
        val baseActivity = getBaseActivity() ?: return
        val appId = viewModel.getCurrentTaskId()
        viewModel.cancelDownload(baseActivity, deviceId, appId)
        baseActivity.finish()
    }

    private fun onCancelClick(view: View) {
        finishPage()
    }

    /**
     * Builds "label + display path" plus an arrow. For example, a 5-character label and a
     * 10-character path give a clickable, colored range of [5, 15), then a space inserted at 15
     * carries the arrow span over [15, 16).
     */
    private fun getSavePathSpannable(activity: Activity, savePath: String): Spannable {
        val value = viewModel.toDisplaySavePath(activity, savePath)
        var key = if (isOpen) {
            activity.getString(R.string.open_remote_file_need_download_tips)
        } else {
            activity.getString(R.string.storage_location)
        }
        val str = "%s%s".format(key, value)
        val spanString = SpannableStringBuilder(str)
        spanString.setSpan(
            object: ColorClickableSpan(activity) {
                override fun onClick(widget: View) {
                    FileLogger.d(TAG, "createSavePathSpan -> onClick $widget")
                    if(activity is TransformNextFragmentListener){
                        activity.transformToNextFragment(78, viewModel.savePathLiveData.value ?: FileTypeUtils.getDefaultSavePath())
                    }
                }
            },
            key.length,
            str.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spanString.setSpan(
            ForegroundColorSpan(
                        ColorUtils.getAttrColor(activity, CouiR.attr.couiColorLabelPrimary)
            ),
            key.length,
            str.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val nextArrowDrawable =
            ContextCompat.getDrawable(activity, RemoteDeviceR.drawable.ic_next_arraw)
        nextArrowDrawable?.setBounds(
            0,
            0,
            nextArrowDrawable.intrinsicWidth,
            nextArrowDrawable.intrinsicHeight
        )
        // The space and arrow span are added only when the drawable loads, so the text may end
        // without an arrow.
        if (nextArrowDrawable != null) {
            val next24x24Margin =
                activity.getResources().getDimensionPixelOffset(R.dimen.dimen_3dp)
            val nextArrowDrawableSpan = DrawableMarginSpan(
                nextArrowDrawable,
                next24x24Margin,
                0
            )
            spanString.insert(str.length, " ")
            spanString.setSpan(
                nextArrowDrawableSpan,
                str.length,
                str.length + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spanString
    }

    // Progress states: 0 default, 1 downloading, 2 paused, 3 failed
    private fun getStateText(stateText: Int?): String{
        return when(stateText){
            1 -> "下载中"
            2 -> "暂停"
            3 -> "失败"
            else -> "默认"
        }
    }
    
    /**
     * Sets the button text for a state. State 3 shows the server tip only when the device state is
     * 2, so a device tip set by onDeviceStatusChanged stays visible, and it hides cancel. State 1
     * clears continueDownload and shows the progress with one decimal, e.g. 42 as "42.0%", with
     * cancel shown only above 0.
     */
    private fun updateButtonText(currentDownloadStatusCode: Int) {
        when (currentDownloadStatusCode) {
            0 -> {
                val text = resources.getString(R.string.start_download)
                progressView?.setText(text)
                progressView?.setContentDescription(text)
            }
            3 -> {
                if(downloadMode == 2 ){
                    downloadTipsView?.setText(R.string.server_exception_please_retry)
                }
                val text = resources.getString(R.string.retry_string)
                progressView?.setText(text)
                progressView?.setContentDescription(text)
                cancelButton?.visibility = View.GONE
            }
            2 -> {
                val text = resources.getString(R.string.continue_download)
                progressView?.setText(text)
                progressView?.setContentDescription(text)
            }
            1 -> {
                continueDownload = false
                downloadTipsView?.setText(R.string.leave_curren_page_cannot_affect_download_tips)
                val progress = progressView?.getProgress() ?: 0
                progressView?.setText(String.format("%.1f", progress * 1F) + "%")
                val show = progress > 0
                cancelButton?.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }
    
    /**
     * The list layout only. Each reported file marks the first bean that is not yet complete and
     * matches by originalPath, refreshes its row at index + 1, and stops. Beans already marked are
     * skipped, so the same name can match a later bean.
     */
    private fun startDownloadCompleteFileObserver() {
        if(isSingleFile){
            return
        }
        viewModel.downloadCompleteFile.observe(this) {
            FileLogger.e(TAG, "startDownloadCompleteFileObserver $it")
            downloadFiles.forEachIndexed { index, remoteFileBean ->
                if(!remoteFileBean.isCompleted()) {
                    val hasDownloadFile = remoteFileBean.originalPath
                    val result = viewModel.isSameFile(hasDownloadFile, it!!)
                    if(result) {
                        remoteFileBean.markCompleted()
                        adapter?.notifyItemChanged(index + 1)
                        return@observe
                    }
                }
            }
            
        }
    }
    
    /**
     * Clicks that come too close together, checked with key 101, are ignored. Only the home item
     * is handled, by sending back to the activity, and it is the only case that returns true.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        FileLogger.d(TAG, "onMenuItemSelected $item")
        if(FeatureUtils.isClickTooFastAt(101)){
            return false
        }
        
        when (item.itemId) {
            android.R.id.home -> getBaseActivity()?.onBackPressed()
            else -> {
                return false
            }
        }
        
        return true
    }
    

    
    /**
     * The transfer card's fluid cloud is turned off while this screen is resumed and turned back
     * on only in onDestroy, not on pause.
     */
    override fun onResume() {
        super.onResume()
        FileLogger.i(TAG, "onResume")
        DownloadTransferCard.setShowFluidCloud(false)
    }
    override fun onResumeLoadData() {
    }

    /**
     * Removes the device listener with the view so device callbacks stop reaching views that no
     * longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        deviceStatusListener?.let {
            val remoteDeviceApi = Injector.injectFactory<FileOperations>()
            remoteDeviceApi?.removeListCallback(it)
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        FileLogger.i(TAG, "onDestroy")
        DownloadTransferCard.setShowFluidCloud(true)
    }

    /**
     * Runs only for fold, orientation or screen-size changes. It reapplies the margins from the
     * new resources, sets the title again so the ellipsis is computed for the new width, refreshes
     * the list rows, and resizes the button.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        val activity = getBaseActivity() ?: return
        val resources = activity.resources
        FileLogger.d(TAG, "onUIConfigChanged")
        val isChanged = configList.any {
            it is ScreenFoldConfig || it is OrientationEvent || it is ScreenSizeEvent
        }
        when(isChanged) {
            true -> {
                val descOffset = resources.getDimensionPixelOffset(R.dimen.download_file_desc_margin)
                when(isSingleFile) {
                    true ->{
                        setHorizontalMargin(singleFileTitle, descOffset)
                        setHorizontalMargin(singleFileSize, descOffset)
                        singleFileTitle?.text =  downloadFiles[0].displayName ?: ""
                        singleFileTitle?.reapplyEllipsis()
                    }
                    else ->{
                        adapter?.notifyDataSetChanged()
                    }
                }
                setHorizontalMargin(downloadTipsView, resources.getDimensionPixelOffset(R.dimen.download_tips_margin))
                progressView?.setTouchModeWidth(resources.getDimensionPixelOffset(R.dimen.download_file_button_width))
                progressView?.requestLayout()
            }
            false -> {}
        }
    }

    /**
     * Reassigning layoutParams is what makes the view lay out again with the new margins.
     */
    private fun setHorizontalMargin(view: View?, horizontalMargin: Int){
        view?.let {
            (it.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = horizontalMargin
                marginEnd = horizontalMargin
                it.layoutParams = this
            }
        }
    }

    /**
     * Only the first path is used. A null or empty list returns before the assignment, so the
     * current path stays. Any path that is posted re-runs startSavePathObserver.
     */
    fun fromSelectPathResult(requestCode: Int, paths: List<String>?) {
        FileLogger.d(
            TAG,
            "fromSelectPathResult $requestCode paths:$paths",
        )
        viewModel.savePathLiveData.value = paths?.firstOrNull() ?: return
    }

    /**
     * Never consumes back, so the press is left to the host.
     */
    override fun pressBack(): Boolean {
        return false
    }
    
    companion object {
        private const val TAG = "DownloadFragment"
        private const val KEY_DEVICE_ID = "P_device_id"
        private const val KEY_PATH_LIST = "P_PATH_LIST"
        private const val KEY_CODE = "code"
        private const val KEY_CONTINUE_DOWNLOAD = "P_continue_download"
        private const val KEY_PENDING_INTENT = "P_Pending_Intent"
        /**
         * Sets only the device id and file list, so onAttach falls back to code 78 (not open
         * mode), no continued download and no pending intent. The empty-list check is the same one
         * onAttach does.
         */
        fun newInstance(deviceId: String, downloadPaths: ArrayList<DownloadRemoteFileBean>): DownloadFragment {
            if(downloadPaths.isEmpty()){
                throw IllegalArgumentException("download path must not be empty")
            }
            return DownloadFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_DEVICE_ID, deviceId)
                    putParcelableArrayList(KEY_PATH_LIST, downloadPaths)
                }
            }
        }
    }
}
