/*
 * Previews the entries of an archive as a browsable list before extraction, and starts
 * decompression through a confirmation dialog. onAttach reads the archive path, root title, error
 * and over messages, and an optional destination path from the arguments. initView finds the
 * views, and initData sets up the list, the path bar and the blocking error dialog. startObserve
 * posts observer registration to three ValtaNiaViewModel streams: the list mode swaps normal and
 * edit toolbars, the selection state feeds the adapter, empty view and divider, and the position
 * model updates the path bar and restores scroll. Back presses go to the view model first, and the
 * decompress button and navigation item open the same dialog.
 */
package com.velvatra.valtania.ui

import com.velvatra.fileoperate.decompress.BaseDecompressFile
import app.fold.FoldConfig

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.FileGridLayoutManager

import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.dragselection.DragDropSelectionViewModel
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.velvatra.fileoperate.compress.CompressConfirmDialog
import com.velvatra.fileoperate.compress.CompressConfirmType
import com.google.android.material.appbar.AppBarLayout
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.R.id as SelectDirViewIds
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.base.ToolbarSelectionFragment
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.browse.path.StaticPathHelper
import app.browse.path.StorageRootPathHelper
import app.valtania.LayoutIds
import app.valtania.MenuIds
import app.valtania.ViewIds
import app.animation.VolumeEnvironment
import app.animation2.FadeSlideItemAnimator
import app.activity.ActivityCallbacks
import app.navigation.NavigationItemController
import com.oplus.filemanager.R.drawable as CouiDrawables
import com.oplus.filemanager.R.style as CouiStyles
import data.PathFileWrapper
import android.content.DialogInterface

import java.io.File

/**
 * Serves as the back-press handler, the bottom navigation listener and the click listener of the
 * decompress button. The file list and selection live in the view model; this class keeps view
 * references and state taken from its arguments.
 */
class ValtaNiaFragment : ToolbarSelectionFragment<ValtaNiaViewModel>(),
    BackPressHandler, NavigationBarView.c_2,
    View.OnClickListener {
    private var previewAdapter: ValtaNiaAdapter? = null
    private var layoutManager: FileGridLayoutManager? = null
    private var pathBar: BrowserPathBar? = null
    private var overErrorScrollView: ScrollView? = null
    /**
     * Text shown as the toolbar title. It starts as rootTitle in onAttach and is replaced by the
     * path bar's focus text in onCurrentPathChanged.
     */
    private var currentTitle: String? = null
    /**
     * Path of the archive being previewed. loadPreviewData and doCompress do nothing while it is
     * null.
     */
    private var currentDir: String? = null

    /**
     * Taken from the P_INIT_LOAD argument and cleared in onActivityCreated, so the initial preview
     * load is requested at most once.
     */
    private var initLoadPending = false
    private var appBarLayout2: AppBarLayout? = null
    private var toolbar2: COUIToolbar? = null
    private var coordinatorLayout: ViewGroup? = null
    private var decompressButton: COUIButton? = null
    private var buttonDivider: View? = null
    private var buttonParent: View? = null
    private var rootTitle: String? = null

    /**
     * Set once showEmptyView has placed the empty state. onPause clears it, so onResume checks
     * again after every pause.
     */
    private var hasShowEmpty = false
    private var errorMsg: String? = null
    private var overMsg: String? = null
    /**
     * True when an over message was passed. The over/error panel is then shown, the path bar is
     * hidden and the initial load is skipped.
     */
    private var isPreviewOver: Boolean = false
    /**
     * When non-empty, refreshPathBar roots the path stack here and hides the decompress button.
     * loadPreviewData then passes false as the third argument of initPreview.
     */
    private var destPath: String? = null
    private var compressDialog: CompressConfirmDialog? = null
    private var isUriTempPath = false

    /**
     * One animator shared by every list update; slideFromRight is set from viewModel.atRoot before
     * each setData call.
     */
    private val folderAnimatorLazy by lazy {
        FadeSlideItemAnimator()
    }
    /**
     * Created on first use and bound to this fragment's lifecycle; it shows and hides the empty
     * state inside coordinatorLayout.
     */
    private val fileEmptyControllerLazy by lazy {
        FileEmptyController(this.lifecycle)
    }
    /**
     * Main-thread handler used to delay the divider update until after the list has been laid out.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built on first use, which is onPermissionResult with a type other than 10. The result
     * listener wraps the same DragDropSelectionViewModel the controller was given.
     */
    private val operateControllerLazy by lazy {
        val viewModel = DragDropSelectionViewModel()
        val operateController = NormalFileOperateController(
            this.lifecycle,
            2051,
            viewModel,
            9
        )
        operateController.setResultListener(FileOperatorListenerImpl(viewModel))
        operateController
    }

    /**
     * The preview menu is inflated only when the edit item is missing, so repeated calls never
     * duplicate menu items. The item's visibility follows the current selection state, and its
     * icon and always-shown action flags are reapplied on every call.
     */
    private fun updateEditMenuItem(toolbar: COUIToolbar) {
        val menuItemId = ViewIds.actionbar_edit
        if (toolbar.menu.findItem(menuItemId) == null) {
            toolbar.inflateMenu(MenuIds.compress_preview_menu)
        }

        // 获取编辑菜单项，列表不为空时才显示
        val editItem: MenuItem? = toolbar.menu.findItem(menuItemId)
        editItem?.apply {
            // Before the first state is emitted the value is null, and the edit item stays hidden.
            val dataValue = fragmentViewModel?.selectionLiveData?.value as? ValtaNiaViewModel.FileListState
            isVisible = if (dataValue != null) !dataValue.fileList.isEmpty() else false
            setIcon(DrawableResources.color_tool_menu_ic_edit)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        }
    }

    /**
     * Asks the host, if it implements NavigationItemController, to reset its navigation items;
     * this is called on entering edit mode.
     */
    private fun exitActivityEditState() {
        (baseActivity as? NavigationItemController)?.reset()
    }

    /**
     * Does nothing unless isPreviewOver. Otherwise it fills the over/error panel with the archive
     * icon, the title and the over message. initView finds decompressButton before calling this,
     * so the button text change applies.
     */
    fun initOverErrorView(view: View) {
        FileLogger.d("ValtaNiaFragment", "initOverErrorView ${overMsg}")
        if (isPreviewOver) {
            FileLogger.d("ValtaNiaFragment", "initOverErrorView isPreviewOver")
            overErrorScrollView = view.findViewById(ViewIds.scrollview_over_error)
            overErrorScrollView?.visibility = View.VISIBLE
            val zipIconIv = view.findViewById<ImageView>(ViewIds.zip_type_iv)
            val zipNameTv = view.findViewById<TextView>(ViewIds.zip_name_tv)
            val overMsgTv = view.findViewById<TextView>(ViewIds.over_msg_tv)
            setArchiveIcon(imageView = zipIconIv,currentTitle)
            zipNameTv?.text = currentTitle
            overMsgTv?.text = overMsg
            decompressButton?.text = MyApplication.appContext.resources.getString(FileManagerStringIds.menu_file_list_decompress)
        }
    }
    /**
     * Leaves edit mode. It restores the back arrow, clears the menu and shows currentTitle
     * left-aligned. It then lets updateEditMenuItem rebuild the preview menu. Drop buttons are
     * tagged last so the rebuilt items are included.
     */
    fun restoreNormalToolbar(toolbar: COUIToolbar) {
        // Show back button
        (baseActivity as? AppCompatActivity)?.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(CouiDrawables.coui_back_arrow)
        }

        // Clear edit menu and restore normal menu
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(false)
        toolbar.title = currentTitle

        // Update edit menu item
        updateEditMenuItem(toolbar)

        baseActivity?.let { activity ->
            ToolbarMenuUtils.tagToolbarDropButtons(toolbar, activity)
        }
    }

    /**
     * Enters edit mode: hides the home button, centers the title and inflates the edit menu. The
     * selection count title is set afterwards by updateToolbarSelection in the runnable from
     * updateListMode.
     */
    fun setupEditToolbar(toolbar: COUIToolbar) {
        // Hide back button
        (baseActivity as? AppCompatActivity)?.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
        }

        // Inflate edit mode menu
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(MenuResources.menu_edit_mode)

        baseActivity?.let { activity ->
            ToolbarMenuUtils.tagToolbarDropButtons(toolbar, activity)
        }
    }
    /**
     * Sets up the recycler view: a one-span grid, fading edges, shared item animator with 100 ms
     * durations, and the adapter created in onAttach. It then builds the path bar and, if an error
     * message was passed, shows a blocking dialog.
     */
    override fun initData(bundle: Bundle?) {
        fragmentRecyclerView?.let {
            val context = context
            // A span count of 1 lays the items out as a single column.
            layoutManager = FileGridLayoutManager(context, 1)
            it.isNestedScrollingEnabled = true
            it.clipToPadding = false
            it.isVerticalFadingEdgeEnabled = true
            it.setFadingEdgeLength(
                MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.list_fading_edge_height))
            it.setLayoutManager(layoutManager!!)
            it.setItemAnimator(folderAnimatorLazy)

            it.getItemAnimator()?.apply {
                addDuration = 100L
                changeDuration = 100L
                moveDuration = 100L
                removeDuration = 100L
            }

            previewAdapter?.let { adapter ->
                fragmentRecyclerView!!.adapter = adapter
            }
            // Padding is set in a post so the app bar and the decompress button have been measured
            // first; otherwise their heights would read as 0.
            toolbar2?.post {
                updateRecyclerPadding(it)
            }
        }

        refreshPathBar()
        // The dialog cannot be cancelled. Its only button dismisses it, sets result 2 on the
        // activity and finishes it.
        if (!errorMsg.isNullOrEmpty()) {
            baseActivity?.let{ it ->
                AlertDialogBuilder(it)
            }
                ?.setCancelable(false)?.setTitle(errorMsg)
                ?.setPositiveButton(FileManagerStringIds.positive_ok, DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    val activity: Activity? = this.activity
                    // The click may come after the activity has started finishing or been
                    // destroyed; in that case the result is not set again.
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        activity.setResult(2)
                        activity.finish()
                    }
                })?.show()
        }
    }


    /**
     * Applies each FileListState emission. When listModel is 2 (edit mode), only the selection
     * title and adapter data are refreshed, and the empty view is left as it is. Otherwise it also
     * shows or hides the empty view, refreshes the edit menu item and recomputes the divider.
     */
    private fun updateUiState(
        b: ValtaNiaViewModel.FileListState,
        viewModel: ValtaNiaViewModel
    ) {
        FileLogger.d("ValtaNiaFragment", "mUiState =" + b.fileList.size + "," + b.selectedItems.size)
        val listModelValue = b.stateModel.listModel.value
        if (listModelValue != null && listModelValue == 2) {
            // 编辑模式处理
            toolbar2?.let { updateToolbarSelection(it) }

            (b.fileList as? MutableList<BaseDecompressFile>)?.let { list ->
                folderAnimatorLazy.slideFromRight = viewModel.atRoot
                previewAdapter?.setData(list, b.selectedItems, viewModel.navigating)
            }
        } else {
            // 普通模式处理
            if (b.fileList.isEmpty()) {
                showEmptyView()
            } else {
                // 非编辑模式隐藏空视图
                fileEmptyControllerLazy.hideFileEmptyView()
            }

            // Update edit menu item visibility
            toolbar2?.let { updateEditMenuItem(it) }

            // 列表数据更新
            previewAdapter?.let { adapter ->
                (b.fileList as? MutableList<BaseDecompressFile>)?.let {
                    folderAnimatorLazy.slideFromRight = viewModel.atRoot
                    adapter.setData(it, b.selectedItems, viewModel.navigating)
                }
            }
            // An empty list hides the divider at once. Otherwise the listener removes itself on
            // the first layout, so it runs once per update. Ten milliseconds later
            // updateDividerAlpha reads the visible positions.
            if (b.fileList.isEmpty()) {
                buttonDivider?.alpha = 0f
            }else{
                // Without a recycler view the method returns here and the divider keeps its
                // previous alpha.
                val fragmentRecyclerView = fragmentRecyclerView ?: return
                fragmentRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            fragmentRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            mainHandler.postDelayed({ updateDividerAlpha() }, 10)
                        }
                    }
                )
            }
        }
    }
    /**
     * Until stateModel.initState is true, it only sets the animation tag and returns. In normal
     * mode the tag is passed as the third argument of changeActionModeAnim, so that argument is
     * false only if no earlier call set the tag. Mode 2 enters edit mode; every other value
     * restores normal mode.
     */
    private fun updateListMode(viewModel: ValtaNiaViewModel, mode: Int) {
        if (!viewModel.stateModel.initState) {
            toolbar2?.setTag(IdResources.toolbar_animation_id, true)
            return
        }
        FileLogger.d("ValtaNiaFragment", "mListModel=$mode")
        // Edit mode hides the decompress button and its container and resets the host's navigation
        // items. It puts the adapter into choice mode and swaps the toolbar inside the action-mode
        // animation.
        if (mode == 2) {
            decompressButton?.visibility = View.GONE
            buttonParent?.visibility = View.GONE
            exitActivityEditState()

            // 更新适配器
            previewAdapter?.apply {
                switchChoiceMode(true)
                markChoiceAnimator(true)
            }

            // 更新 Toolbar
            toolbar2?.let {
                changeActionModeAnim(it, Runnable {
                    setupEditToolbar(it)
                    updateToolbarSelection(it)
                })
                it.setTag(IdResources.toolbar_animation_id, true)
            }
        } else {
            // Normal mode shows the button again, takes the adapter out of choice mode, and
            // re-enables navigation items through the host.
            decompressButton?.visibility = View.VISIBLE
            buttonParent?.visibility = View.VISIBLE

            // 重置适配器
            previewAdapter?.apply {
                switchChoiceMode(false)
                markChoiceAnimator(false)
            }

            // 更新 Toolbar
            toolbar2?.let {
                changeActionModeAnim(
                    it,
                    Runnable { restoreNormalToolbar(it) },
                    it.getTag(IdResources.toolbar_animation_id) == true
                )
                it.setTag(IdResources.toolbar_animation_id, true)
            }
            setNavigateItemAbleFromActivity()
        }
    }
    private fun setNavigateItemAbleFromActivity() {
        val controller = baseActivity as? NavigationItemController
        controller?.refresh()
    }

    /**
     * Builds the path shown in the bar as rootTitle, a separator and the relative path, and strips
     * one trailing separator. For example, rootTitle "a.zip" and path "dir/" give "a.zip/dir/" and
     * then "a.zip/dir". setCurrentPath is called only when the result differs from the bar's path.
     */
    private fun updatePathAndScroll(viewModel: ValtaNiaViewModel, c: ValtaNiaViewModel.PositionModel) {
        if (!viewModel.stateModel.initState) return

        // 更新路径相关 UI
        pathBar?.let { bar ->
            val currentPath = if (TextUtils.isEmpty(c.path)) {
                rootTitle
            } else {
                rootTitle + File.separator + c.path
            }
            // 安全处理路径字符串
            currentPath?.let { path ->
                val adjustedPath = if (path.endsWith(File.separator)) {
                    path.substring(0, path.lastIndexOf(File.separator))
                } else {
                    path
                }
                if (bar.currentPath != adjustedPath) {
                    bar.setCurrentPath(adjustedPath)
                }
            }
        }

        // 滚动位置恢复
        appBarLayout2?.setExpanded(false)
        appBarLayout2?.postDelayed({
            layoutManager?.scrollToPositionWithOffset(c.position, c.offset)
            viewModel.positionData.value?.position = 0
            viewModel.positionData.value?.offset = 0
            viewModel.navigating = false
        }, 0)

    }

    /**
     * The third argument of initPreview is true only when no destination path was passed.
     */
    fun loadPreviewData() {
        FileLogger.d("ValtaNiaFragment", "previewData ${currentDir}")
        currentDir?.let{
            fragmentViewModel?.initPreview(baseActivity, it, destPath.isNullOrEmpty())
        }
    }

    /**
     * Picks the icon from the text after the last dot, compared case-sensitively. "a.tar.7z" gives
     * ".7z" and the 7z icon, while "A.RAR" and names without a dot fall to the zip icon. A null
     * name leaves the image unchanged.
     */
    private fun setArchiveIcon(imageView: ImageView?, zipName: String?) {
        if (zipName != null) {
            val result = "." + zipName.substringAfterLast(".")
            when (result) {
                ".rar" -> imageView?.setImageResource(DrawableResources.ic_file_compress_rar)
                ".jar" -> imageView?.setImageResource(DrawableResources.ic_file_compress_jar)
                ".7z" -> imageView?.setImageResource(DrawableResources.ic_file_compress_7z)
                else -> imageView?.setImageResource(DrawableResources.ic_file_compress_zip)
            }
        }
    }

    /**
     * Shows the divider only when the list does not fully fit: the last item is not fully visible,
     * or the first fully visible item is past 0. For example, with 20 items and the last fully
     * visible position 8, 8 < 19 gives alpha 1. Five items that all fit give positions 4 and 0, so
     * alpha is 0.
     */
    private fun updateDividerAlpha() {
        val manager = layoutManager ?: return
        val lastCompletelyVisiblePosition = manager.findLastCompletelyVisibleItemPosition()
        val firstCompletelyVisiblePosition = manager.findFirstCompletelyVisibleItemPosition()
        val itemCount = previewAdapter?.getItemCount() ?: -1
        when {
            lastCompletelyVisiblePosition < itemCount-1 -> buttonDivider?.alpha = 1f
            firstCompletelyVisiblePosition > 0 -> buttonDivider?.alpha = 1f
            else -> buttonDivider?.alpha = 0f
        }
    }

    /**
     * Replaces the archive path and derives rootTitle from its display name. When that name is
     * non-null, it is pushed to the path bar and to the view model's path stack as the new root.
     */
    fun setCurrentPath(currentPath: String) {
        this.currentDir = currentPath
        this.rootTitle = PathFileWrapper(currentPath).displayName
        if (rootTitle != null) {
            pathBar?.showRootPath(this.rootTitle!!)
            fragmentViewModel?.getPathStack()?.updateRootPath(this.rootTitle!!)
        }
    }

    /**
     * Registration is posted so it runs after the recycler view is attached. observeViewModel
     * checks isAdded again because the fragment can detach before the post runs.
     */
    override fun startObserve() {
        fragmentRecyclerView?.post { observeViewModel() }
    }

    private fun observeViewModel() {
        val fragmentViewModel = fragmentViewModel ?: return
        if (!isAdded) return
        // The fragment is the lifecycle owner, so callbacks stop when it is destroyed. A listModel
        // value that is not an Int is ignored.
        fragmentViewModel.stateModel.listModel.observe(this) { listModel ->
            (listModel as? Int)?.let {
                updateListMode(fragmentViewModel,it)
            }
        }
        fragmentViewModel.selectionLiveData.observe(this) { state ->
            (state as? ValtaNiaViewModel.FileListState)?.let { updateUiState(it, fragmentViewModel) }
        }
        fragmentViewModel.positionData.observe(this) { positionModel ->
            positionModel?.let { updatePathAndScroll(fragmentViewModel, it) }
        }
    }
    /**
     * Records the first visible position and its top offset relative to the top padding, and
     * passes them to the view model with the clicked position. For example, padding 120 and top 80
     * give offset -40. If no view is found, the offset is 0. The method always returns true, even
     * when it returns early.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val position = item.selectionKey as Int? ?: return true
        val recyclerView = fragmentRecyclerView ?: return true
        val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?:0
        val view = layoutManager?.findViewByPosition(firstVisible)
        val offset = view?.top ?: recyclerView.paddingTop
        fragmentViewModel?.onItemClick(baseActivity, position,firstVisible,offset-recyclerView.paddingTop)
        return true
    }
    override fun getLayoutResId(): Int = LayoutIds.decompress_preview_fragment_new

    /**
     * Type 10 passes the first returned path to the open compress dialog as its location. Other
     * types go to the operate controller. Null activity or strings skip both. Selection mode is
     * reset to 1 for every type except 5 and 10, even when nothing was routed.
     */
    fun onPermissionResult(
        type: Int,
        strings: List<String>?
    ) {
        val baseActivity = baseActivity
        if (baseActivity != null && strings != null) {
            if(type == 10){
                val location = strings.getOrNull(0) ?: return
                compressDialog?.setLocation(location)
            }else{
                operateControllerLazy.onSelectPathReturn(baseActivity, type, strings)
            }
        }
        if(type != 5&&
            type != 10
            ){
            fragmentViewModel?.setSelectionMode(1)
        }

    }

    /**
     * The order matters. decompressButton must exist before initOverErrorView sets its text.
     * toolbar2 is also handed to the base class toolbar before initToolbar. fragmentRecyclerView
     * is assigned here for initData to configure.
     */
    override fun initView(view: View) {
        coordinatorLayout = view.findViewById(ViewIds.coordinator_layout)
        appBarLayout2 = view.findViewById(IdResources.appbar_layout)
        val ppathBar = view.findViewById<BrowserPathBar>(SelectDirViewIds.path_bar).apply {
                layoutParams.height = context.resources.getDimension(DimenResources.dimen_36dp).toInt()
        }
        pathBar = ppathBar

        decompressButton = view.findViewById<COUIButton?>(ViewIds.decompress_button)?.apply {
            setOnClickListener(this@ValtaNiaFragment)
            layoutParams.width = context.resources.getDimension(DimenResources.fragment_primary_button_witch).toInt()
            // Assigning layoutParams again applies the zeroed margins. The cast throws if the
            // button's parent does not use FrameLayout.LayoutParams.
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                marginStart = 0
                marginEnd = 0
            }
        }
        initOverErrorView(view)
        toolbar2 = view.findViewById<COUIToolbar?>(IdResources.toolbar)
        toolbar = toolbar2
        fragmentRecyclerView = view.findViewById<FileManagerRecyclerView?>(ViewIds.recycler_view)
        initToolbar()
        buttonDivider = view.findViewById<View?>(ViewIds.button_divider)
        buttonParent = view.findViewById<View?>(ViewIds.button_parent)

    }

    fun resetRecyclerView() {
        getRecyclerView()?.resetScrollPosition()
    }

    /**
     * Consumes initLoadPending once. The load is posted to the coordinator layout, so it runs
     * after the current layout work, and only if the fragment is still added.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        FileLogger.d("ValtaNiaFragment", "onActivityCreated $initLoadPending")
        if (initLoadPending && !isPreviewOver) {
            initLoadPending = false
            coordinatorLayout?.post {
                if (isAdded) {
                    loadPreviewData()
                }
            }
        }
    }

    /**
     * Reads every argument and creates the adapter. With no arguments the method returns before
     * the adapter exists, so initData attaches none. When no root title is given, the archive's
     * display name is used. isPreviewOver is derived from whether an over message was passed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        if (activity != null) {
            baseActivity = requireActivity() as BaseVMActivity
            val arguments = getArguments() ?:return
            currentDir = arguments.getString("CurrentDir")
            rootTitle = arguments.getString("p_preview_root_title")
            if(rootTitle == null && currentDir != null){
                rootTitle = PathFileWrapper(currentDir!!).displayName
            }
            errorMsg = arguments.getString("P_PREVIEW_ERROR_MSG")
            overMsg = arguments.getString("P_PREVIEW_OVER_MSG")
            isPreviewOver = !TextUtils.isEmpty(overMsg)
            destPath = arguments.getString("P_PREVIEW_DEST_PATH")
            initLoadPending = arguments.getBoolean("P_INIT_LOAD", false)
            val lifecycle = lifecycle
            previewAdapter = ValtaNiaAdapter(
                activity,
                lifecycle
            ).apply { setHasStableIds(true) }
            currentTitle = rootTitle
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            ViewIds.decompress_button -> {
                doCompress(isUriTempPath)
            }
            else -> FileLogger.e("ValtaNiaFragment", v?.id.toString())
        }
    }

    /**
     * Opens a fresh decompress dialog, dismissing any previous one so only one is open. The
     * default target is the archive's parent folder. Paths inside the app directory, or special
     * paths, are redirected to "/MyFiles" under internal storage. Confirming starts decompression
     * with the chosen name and folder. The method always returns false.
     */
    fun doCompress(isUriTempPath: Boolean): Boolean {
        FileLogger.d("ValtaNiaFragment", "doCompress mCurrentPath ${currentDir}, isUriTempPath=${isUriTempPath}")
        val file = currentDir ?: return false
        var savePath = StorageUtils.getParentPath(file)
        //是否是私有路径
        val isPrivatePath = StorageUtils.isInAppDir(requireContext(), file) || StorageUtils.isSpecialPath(file)
        compressDialog?.dismiss()
        compressDialog = CompressConfirmDialog(
            requireContext(),
            CouiStyles.COUIFitContentBottomSheetDialog,
            CompressConfirmType.DECOMPRESS
        )
        if (isPrivatePath) {
            savePath = app.compat2.StoragePathCompat.getInternalStoragePath(MyApplication.appContext) + "/MyFiles"
        }
        compressDialog?.setLocation(savePath)

        val fileName: String =
            rootTitle?.substringAfterLast('/')?.substringBeforeLast('.') ?: file.substringAfterLast('/').substringBeforeLast('.')

        compressDialog?.apply {
            // Asks the host for transformToNextFragment(10). Type 10 is the case
            // onPermissionResult routes back to this dialog's setLocation.
            setModifyClickListener { _: View? ->
                if (activity is ActivityResultHandler) {
                    (activity as ActivityResultHandler).transformToNextFragment(10)
                }
            }
            setFileName(fileName)
            setPositiveClickListener { saveName, saveDir ->
                fragmentViewModel?.startDecompress(
                    baseActivity!!,
                    file,
                    saveDir,
                    saveName
                )
                compressDialog?.dismiss()
            }
        }
        FileLogger.d("ValtaNiaFragment", "savePath=$savePath, fileName=$fileName, isPrivatePath=$isPrivatePath")
        compressDialog?.show()
        return false
    }
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Clicks rejected by isClickTooFastAt return false without acting. The decompress branch
        // returns doCompress's result, which is false.
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false // Ignore rapid clicks
        }
        return when (item.itemId) {
            IdResources.navigation_decompress -> {
                doCompress(isUriTempPath)
            }

            else -> false
        }
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // On a relevant configuration change, the empty state is shown and any running
        // decompression is cancelled through the view model.
        if(UIConfigMonitor.isRelevantChange(configList)){
            if(baseActivity != null){
                fileEmptyControllerLazy.showEmptyView()
                fragmentViewModel?.cancelDecompress()
            }
        }
    }

    /**
     * 更新 RecyclerView 的 padding，使其与 appBarLayout 高度及 decompress_button 高度一致
     * @param fragmentRecyclerView 需要调整 padding 的 FileManagerRecyclerView 实例
     */
    private fun updateRecyclerPadding(fragmentRecyclerView: FileManagerRecyclerView) {
        // Top padding always follows the app bar's total height. Bottom padding is computed only
        // while it is still 0, so repeated calls do not add the button height again. For example,
        // a 24 px margin and a 120 px button give 144 px.
        if (isAdded()) {
            val bottomPadding: Int = if (fragmentRecyclerView.getPaddingBottom() == 0) {
                MyApplication.appContext.resources.getDimensionPixelOffset(DimenResources.content_margin_bottom) + (decompressButton?.measuredHeight ?: 0)

            } else {
                fragmentRecyclerView.paddingBottom
            }
            val appBarHeight = ViewUtils2.getAppBarTotalHeight(appBarLayout2)
            fragmentRecyclerView.run {
                setPadding(getPaddingLeft(), appBarHeight, getPaddingRight(), bottomPadding)
            }
        }
    }

    override fun pressBack(): Boolean {
        var viewModel: ValtaNiaViewModel? = fragmentViewModel
        // The view model handles back first, e.g. to leave a folder or edit mode; inside
        // ValtaNiaActivity the activity then handles it, elsewhere the host finishes with
        // code 32.
        if (viewModel != null && viewModel.handleBack()) {
            return true
        }
        if ((this.baseActivity is ValtaNiaActivity)) {
            return false
        }
        baseActivity?.let { activity ->
            val activityCallbacks: ActivityCallbacks? = Injector.injectFactory<ActivityCallbacks>()
            activityCallbacks?.finishWithCode(32, activity)
        }
        // Reported as handled even when there is no activity or no injected ActivityCallbacks.
        return true
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag makes the next onResume check the empty state again.
        hasShowEmpty = false
    }

    override fun onResume() {
        super.onResume()
        FileLogger.d("ValtaNiaFragment", "onResume hasShowEmpty:$hasShowEmpty")
        // Shows the empty state on resume only if the current list is empty and it has not been
        // shown since the last pause.
        if(hasShowEmpty){
            return
        }
        val dataValue = fragmentViewModel?.selectionLiveData?.value as? ValtaNiaViewModel.FileListState
        if (dataValue != null&& dataValue.fileList.isEmpty()) {
            showEmptyView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the listener and dismissing the dialog keep neither of them tied to the
        // destroyed fragment.
        pathBar?.setPathChangeListener(null)
        compressDialog?.dismiss()
        compressDialog = null
    }
    private fun showEmptyView() {
        // The shown flag is set only when both the activity and the coordinator layout exist. The
        // empty text id is set in every case.
        baseActivity?.let { baseActivity ->
            coordinatorLayout?.let { layout ->
                fileEmptyControllerLazy.showEmptyState(baseActivity, layout)
                hasShowEmpty = true
            }
        }

        fileEmptyControllerLazy.setEmptyTextViewId(FileManagerStringIds.empty_file)
        FileLogger.d("ValtaNiaFragment","showEmptyView")
    }

    override fun onResumeLoadData() {
        val arguments = arguments ?:return
        // A one-shot flag: once the toolbar is reinstalled as the support action bar, false is
        // written back into the arguments bundle, so later resumes skip this.
        if(arguments.getBoolean("reset_toolbar", false)){
            (baseActivity as? AppCompatActivity)?.run {
                setSupportActionBar(toolbar2)
                (baseActivity as? AppCompatActivity)?.apply {
                    supportActionBar?.setHomeAsUpIndicator(CouiDrawables.coui_back_arrow)
                }
            }
            arguments.putBoolean("reset_toolbar", false)
        }
    }
    /**
     * Configures the title and preview menu before installing toolbar2 as the support action bar
     * with a back arrow. The coordinator layout keeps its side and bottom padding; only its top
     * padding is replaced.
     */
    private fun initToolbar() {
        // 1. Toolbar 基础配置
        toolbar2?.apply {
            setTitle(currentTitle)
            setTitleMarginStart(0) // 移除标题边距
            setIsTitleCenterStyle(false) // 标题左对齐
            inflateMenu(MenuIds.compress_preview_menu)
        }

        // 2. 根布局内边距适配
        coordinatorLayout?.apply {
            setPadding(
                paddingLeft,
                m_2.l(baseActivity),
                paddingRight,
                paddingBottom
            )
        }

        // 3. Toolbar 作为 SupportActionBar
        baseActivity?.run {
            setSupportActionBar(toolbar2)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(CouiDrawables.coui_back_arrow)
            }
        }
    }

    /**
     * Chooses the path stack in priority order: a destination path roots a StorageRootPathHelper
     * and hides the decompress button. An existing root is shown as it is. Otherwise rootTitle
     * seeds a StaticPathHelper. If none apply, the existing stack is kept. The bar is hidden, but
     * still configured, when isPreviewOver.
     */
    private fun refreshPathBar() {
        val bar = pathBar ?: return
        if (isPreviewOver) {
            bar.visibility = View.INVISIBLE
        }

        // 1. 处理目标路径逻辑
        when {
            // 1. 优先处理目标路径
            !destPath.isNullOrEmpty() -> {
                fragmentViewModel?.setPathStack(StorageRootPathHelper(destPath!!))
                decompressButton?.visibility = View.GONE
                buttonParent?.visibility = View.GONE
            }
            // 2. 处理根路径 (如果存在)
            !fragmentViewModel?.getPathStack()?.getRootPath().isNullOrEmpty() -> {
                bar.showRootPath(fragmentViewModel!!.getPathStack()!!.getRootPath()!!)
            }
            // 3. 备用初始化逻辑
            rootTitle != null -> {
                fragmentViewModel?.setPathStack(StaticPathHelper(rootTitle!!))
                bar.showRootPath(rootTitle!!)
            }
        }

        // 2. 设置路径栈
        bar.setPathHelper(fragmentViewModel?.getPathStack())
        // A tap on a path segment passes its index to the view model. A change of the focused
        // segment updates the toolbar title through onCurrentPathChanged.
        bar.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
            override fun onPathChanged(i1: Int, s: String?) {
                fragmentViewModel?.onPathBarClick(i1)
            }
        }).setCurrentPathListener(object : BrowserPathBar.CurrentPathListener {
            override fun onCurrentPathChanged(currentFocusText: String) {
                this@ValtaNiaFragment.onCurrentPathChanged(currentFocusText)
            }
        }).show()

        // 4. 根据参数设置当前路径
        if(!destPath.isNullOrEmpty()){
            // With a destination path, the bar starts focused on that path instead of the root.
            bar.setCurrentPath(destPath!!)
        }
    }

    /**
     * Reuses the existing view model; otherwise it obtains one scoped to this fragment, so it
     * survives configuration changes.
     */
    override fun createViewModel(): ValtaNiaViewModel =
        if (fragmentViewModel == null) {
            ViewModelProvider(this).get(
                ValtaNiaViewModel::class.java
            )
        } else fragmentViewModel as ValtaNiaViewModel

    /**
     * Animates the title only while the view model is navigating. updatePathAndScroll clears that
     * flag after restoring scroll, so later changes set the title directly.
     */
    private fun onCurrentPathChanged(q: String) {
        // 页面标题显示
        currentTitle = q

        val animating = fragmentViewModel?.navigating == true
        val toolbar = toolbar2
        val c22: String = currentTitle ?:""
        if (animating) {
            AnimationUtils2.animateTitleChange(toolbar, c22)
        } else {
            toolbar?.setTitle(c22)
        }
    }

    /**
     * Home routes to the activity's back handling, and edit switches to mode 2. Select all calls
     * syncSelection, and cancel returns to mode 1 only from mode 2. Handled ids return true;
     * unknown ids and debounced clicks return false.
     */
    fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (item == null || FileManagerUtils.isClickTooFastAt(101)) {
            return false // Ignore rapid clicks
        }

        when (item.itemId) {
            android.R.id.home -> {
                baseActivity?.onBackPressed()
            }
            ViewIds.actionbar_edit -> {
                fragmentViewModel?.setSelectionMode(2)
            }
            ViewIds.action_select_all -> {
                fragmentViewModel?.syncSelection()
            }
            IdResources.action_select_cancel -> {
                // 如果取消选择，将状态切换回普通模式
                if(fragmentViewModel?.stateModel?.listModel?.value == 2){
                    fragmentViewModel?.setSelectionMode(1)
                }
            }
            else -> return false
        }
        return true
    }

    fun exitSelectionMode() {
        // Only leaves selection when the view model reports select mode, so calling this in normal
        // mode does nothing.
        if (fragmentViewModel?.isSelectMode() == true) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }


    /**
     * 更新工具栏选中数量，并根据是否有选中项设置底部导航的可用状态
     *
     * @param toolbar 需要更新的工具栏实例
     */
    private fun updateToolbarSelection(toolbar: COUIToolbar) {
        // Updates the selection count title and the select-all state, then enables the host's
        // navigation items only while something is selected and no drag is running. The
        // all-selected flag compares getRealFileSize with the selection size, so 3 selected of 3
        // gives true.
        val state = fragmentViewModel?.selectionLiveData?.value as? ValtaNiaViewModel.FileListState
        // 获取当前选中的项数量
        val checkedItemCount = state?.selectedItems?.size ?: 0
        val realFileSize = fragmentViewModel?.getRealFileSize()
        val selectedSize = state?.selectedItems?.size
        ToolbarMenuUtils.updateSelectionTitle(toolbar, checkedItemCount, realFileSize == selectedSize)

        val controller = baseActivity as? NavigationItemController
        if (checkedItemCount > 0 && !DragUtils.isDragInProgress) {
            controller?.setNavigateItemAble(true, false)
        } else {
            controller?.setNavigateItemAble(false, false)
        }
    }

}
