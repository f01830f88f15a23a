/*
 * Base fragment for previewing a single file: a subclass supplies the layout, ViewModel class,
 * operations-bar id, path item and an open check, and this class wires them together.
 * handleFileOpen either loads the file into the ViewModel or queues it until onViewCreated creates
 * the ViewModel. onViewCreated then builds the operations controller and binds the loaded file's
 * path into the path item. The selection listener and interceptor may arrive before or after the
 * view exists, so both are stored and replayed onto whichever controller is built. onDestroyView
 * drops view-bound references, but lastViewModel survives so getOperationList still answers.
 */
package com.oplus.filemanager.preview.core

import app.fold.FoldConfig
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFileBean
import app.keymove.factory.PathActions
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import com.oplus.filemanager.preview.widget.PreviewOperationsBar
import preview2.MenuRes
import ui.hooks.ActivityHook

/**
 * 预览 Fragment 的基类
 *
 * @param layoutId 预览界面的布局资源 ID
 */
abstract class BasePreviewFragment(layoutId: Int) : Fragment(layoutId), PathActions {

    /**
     * The setter also copies every non-null model into lastViewModel, so setting this to null in
     * onDestroyView leaves the last model reachable.
     */
    protected var viewModel: PreviewViewModel? = null
        set(value) {
            field = value
            if (value != null) {
                lastViewModel = value
            }
        }

    private var operationsBar: PreviewOperationsBar? = null
    private var operationsController: PreviewOperationsController? = null
    private var filePathItem: PreviewFilePathItem? = null

    /**
     * Holds a file accepted by handleFileOpen while no ViewModel existed; onViewCreated loads it
     * and clears it, and a second call before then replaces it.
     */
    private var pendingFile: BaseFileBean? = null

    private var filePathListener: PathActions.PathClickListener? = null
    /**
     * The listener and interceptor are kept so that a controller created later in
     * setupOperationsBar still receives them.
     */
    private var pendingListener: ActivityHook.SelectionListener? = null
    private var interceptor: ActivityHook? = null

    /**
     * Never cleared here, so selections remain readable after the view is destroyed.
     */
    private var lastViewModel: PreviewViewModel? = null

    private val openItemId = FileManagerStringIds.open
    private val moreMenuId = MenuRes.menu_preview_file_more_common

    /**
     * Passed to each controller made by createOperationsController; getTitle and getSecondaryText
     * read the first entry under keys 12 and 13.
     */
    private val extras = mutableMapOf<Int, List<String>>()

    /** [ItemCollector] 容器 */
    private val observers = mutableSetOf<ItemCollector>()

    protected abstract fun getOperationsBarId(): Int

    abstract fun getLogTag(): String

    protected abstract fun canOpenFile(context: Context, fileBean: BaseFileBean): Boolean

    protected abstract fun getViewModelClass(): Class<*>

    /**
     * Called from both onViewCreated (queued file) and handleFileOpen (immediate load).
     */
    protected open fun loadFile(viewModel: PreviewViewModel, fileBean: BaseFileBean) {
        viewModel.loadFile(fileBean)
    }

    protected abstract fun createFilePathItem(view: View): PreviewFilePathItem

    protected abstract fun onPreviewViewCreated(view: View, viewModel: PreviewViewModel)

    /**
     * Forwarded now if a controller exists; otherwise setupOperationsBar applies it when the bar
     * is built.
     */
    final override fun setListener(listener: ActivityHook.SelectionListener) {
        pendingListener = listener
        operationsController?.setActionListener(listener)
    }

    /**
     * Rebinds the path item right away so the new listener takes effect; nothing is bound while no
     * file is loaded or no item exists.
     */
    open fun setFilePathListener(listener: PathActions.PathClickListener?) {
        filePathListener = listener
        applyFilePathIntoItem(viewModel?.currentFile)
    }

    final override fun setInterceptor(interceptor: ActivityHook) {
        this.interceptor = interceptor
        operationsController?.addInterceptor(interceptor)
    }

    /**
     * Reads lastViewModel so it still works after onDestroyView; returns an empty list if no model
     * was ever created.
     */
    override fun getOperationList(): List<BaseFileBean> {
        return lastViewModel?.getSelectedItems().orEmpty()
    }

    protected open fun createOperationsController(viewModel: PreviewViewModel)
            : PreviewOperationsController {
        return PreviewOperationsController(this, viewModel, extras)
    }

    open fun onConfigListApplied(configList: Collection<*>) {
        // Do nothing, let the child class decide whether to implement it
    }

    /**
     * 所有[observers] 会在本方法末尾执行[ItemCollector.onItemsChanged]
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // An irrelevant change returns early, skipping the controller, the subclass hook and all
        // observers.
        if (!UIConfigMonitor.isRelevantChange(configList)) {
            return
        }

        // The controller is updated only while the fragment has a context and a bar was set up.
        context?.resources?.configuration?.let { operationsController?.onConfigurationChanged(it) }

        onConfigListApplied(configList)

        observers.forEach { it.onItemsChanged(configList) }
    }

    override fun getSafeContext(): Context {
        // Falls back to the application context when not attached to an activity.
        return activity as? Context ?: MyApplication.context
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ViewModel is keyed by getLogTag() in this fragment's store, and getViewModelClass
        // must return a PreviewViewModel subclass for the cast to hold.
        @Suppress("UNCHECKED_CAST")
        val viewModel = ViewModelProvider(this).get(
            getLogTag(),
            getViewModelClass() as Class<out PreviewViewModel>
        )

        // The queued file is loaded before the model is published to the field and the path
        // observer.
        pendingFile?.let {
            loadFile(viewModel, it)
            pendingFile = null
        }

        this.viewModel = viewModel
        operationsBar = setupOperationsBar(view, viewModel)
        filePathItem = createFilePathItem(view)

        // Registered after filePathItem exists so the first delivered file binds its path; tied to
        // viewLifecycleOwner, so it stops with the view.
        viewModel.observeWhenLoaded(viewLifecycleOwner, ::applyFilePathIntoItem)

        onPreviewViewCreated(view, viewModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        operationsBar?.clearListeners()
        operationsBar = null
        operationsController = null
        filePathItem = null
        viewModel = null
        // Observers are cleared with the view, so ItemCollectors must register again after the
        // view is recreated.
        observers.clear()
    }

    override fun onDetach() {
        super.onDetach()
        unregisterFilePathListener()
    }

    override fun onStart() {
        super.onStart()
        // A default listener is created only when the view exists and none was set, so an explicit
        // listener is never replaced.
        val itemIsAttached = filePathItem != null
        val listenerIsDetached = filePathListener == null
        if (itemIsAttached && listenerIsDetached) {
            FileLogger.debug(getLogTag(), "onStart: create default click file path listener")
            val activity = activity
            if (activity != null) {
                setFilePathListener(PreviewOnClickFilePathImpl(activity))
            } else {
                FileLogger.error(getLogTag(), "onStart: ERROR! Activity is null")
            }
        }
    }

    /** 创建操作栏控制器并绑定到操作栏，未配置操作栏时返回 null */
    protected fun setupOperationsBar(
        view: View,
        viewModel: PreviewViewModel
    ): PreviewOperationsBar? {
        val previewOperationsBarId = getOperationsBarId()
        // View.NO_ID means the subclass has no bar; no controller is built, and the listener and
        // interceptor stay stored only.
        if (previewOperationsBarId == View.NO_ID) return null

        // 设置操作栏
        val previewOperationsBar: PreviewOperationsBar = view.findViewById(previewOperationsBarId)
        val operationsController = createOperationsController(viewModel)

        // Replays whatever listener and interceptor arrived before the view was created.
        pendingListener?.let { operationsController.setActionListener(it) }
        interceptor?.let { operationsController.addInterceptor(it) }

        operationsController.attachOperationsBar(previewOperationsBar, getOpenItemId(), getMoreMenuId())
        this.operationsController = operationsController

        return previewOperationsBar
    }

    private fun applyFilePathIntoItem(fileBean: BaseFileBean?) {
        // A null bean or a null path leaves the item unchanged.
        val path = fileBean?.path ?: return
        filePathItem?.bindPath(path, filePathListener)
    }

    open fun addObserver(observer: ItemCollector) {
        observers.add(observer)
    }

    open fun removeObserver(observer: ItemCollector) {
        observers.remove(observer)
    }

    override fun cacheSelectedPaths(opId: Int, selectedPaths: List<String>?) {
        // Dropped when no controller exists.
        operationsController?.cacheSelectedPaths(opId, selectedPaths)
    }

    override fun pressBack(): Boolean = false

    /**
     * Returns false only when the subclass rejects the file; otherwise returns true, loading now
     * or queuing until onViewCreated.
     */
    final override fun handleFileOpen(context: Context, fileBean: BaseFileBean): Boolean {
        // 检测是否可以打开文件
        if (!canOpenFile(context, fileBean)) return false

        viewModel.let { model ->
            if (model == null) {
                pendingFile = fileBean
            } else {
                loadFile(model, fileBean)
                pendingFile = null
            }
        }

        return true
    }

    /**
     * Empty string when key 12 is absent or its list is empty; getSecondaryText does the same with
     * key 13.
     */
    override fun getTitle(): String = extras[12]?.firstOrNull().orEmpty()

    override fun getSecondaryText(): String =
        extras[13]?.firstOrNull().orEmpty()

    fun getOperationsBar(): PreviewOperationsBar? = operationsBar

    fun getExtras(): MutableMap<Int, List<String>> = extras

    open fun getOpenItemId(): Int = openItemId

    open fun getMoreMenuId(): Int = moreMenuId

}
