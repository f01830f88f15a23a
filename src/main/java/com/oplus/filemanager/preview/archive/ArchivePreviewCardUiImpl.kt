/*
 * Binds an archive preview card: a header with the archive's name, icon, and size and date line; a
 * path bar; and a one-column list of archive entries drawn from a ValtaNiaViewModel. bindViewModel
 * first wires the path bar to the model's path stack, then applies the model's current selection
 * and position values and observes later ones. Both update paths do nothing until the model's
 * stateModel.initState is true. Item clicks are turned into an item key plus the current scroll
 * position and forwarded to archiveModel.viewModel. The card registers with the fragment through
 * addObserver and the fragment lifecycle, and onStart and onStop re-add and remove the first
 * registration.
 */
package com.oplus.filemanager.preview.archive

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import app.animation2.FadeSlideItemAnimator
import app.base.BaseFileBean
import app.loader.OnRecyclerItemClickListener
import archive.preview.ArchiveCardUi
import archive.preview.ArchivePreviewFragment
import archive.preview.ArchivePreviewModel
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.fileoperate.decompress.BaseDecompressFile
import app.base.FileListModel
import com.velvatra.valtania.ui.ValtaNiaAdapter
import com.velvatra.valtania.ui.ValtaNiaViewModel
import com.oplus.filemanager.preview.core.ItemCollector
import filepreview.ArchiveIconResolver
import java.io.File
import preview2.DimenRes
import preview2.IdRes

class ArchivePreviewCardUiImpl(
    private val fragment: ArchivePreviewFragment,
    private val archiveModel: ArchivePreviewModel,
    private val previewCardLayout: ConstraintLayout
) : ArchiveCardUi, ItemCollector, DefaultLifecycleObserver, OnRecyclerItemClickListener {
    private val fileIconView = previewCardLayout
        .findViewById<AppCompatImageView>(IdRes.preview_archive_file_icon)

    private val fileNameView = previewCardLayout
        .findViewById<AppCompatTextView>(IdRes.preview_archive_file_name)

    private val fileInfoView = previewCardLayout
        .findViewById<AppCompatTextView>(IdRes.preview_archive_file_info)

    private val pathBar: BrowserPathBar = previewCardLayout
        .findViewById(IdRes.preview_archive_path_bar)

    private val contentsView: FileManagerRecyclerView = previewCardLayout
        .findViewById(IdRes.preview_archive_file_contents)

    /**
     * Lazy, so the FileEmptyController is only created the first time the empty view is shown or
     * hidden.
     */
    private val emptyController: FileEmptyController by lazy {
        FileEmptyController(fragment.lifecycle)
    }

    private val bodyView: ViewGroup = previewCardLayout
        .findViewById(IdRes.preview_archive_body)

    private val layoutContext: Context
        get() = previewCardLayout.context

    /**
     * Built during construction and calls fragment.requireActivity(), which throws if the fragment
     * is not attached, so the card must be created while the fragment has an activity.
     */
    private val adapter: ValtaNiaAdapter = ValtaNiaAdapter(
        fragment.requireActivity(),
        fragment.lifecycle,
        layoutContext.resources.getDimensionPixelOffset(DimenRes.preview_archive_item_padding_start)
    )
    /**
     * A span count of 1 makes the grid behave as a single-column list.
     */
    private val layoutManager: GridLayoutManager = GridLayoutManager(layoutContext, 1)
    private val itemAnimator: FadeSlideItemAnimator = FadeSlideItemAnimator()

    init {
        // Stable IDs must be set before the adapter is attached to contentsView below, because
        // RecyclerView rejects changing this once the adapter has registered observers.
        adapter.setHasStableIds(true)
        adapter.switchChoiceMode(false)
        adapter.setItemClickListener(this)
        contentsView.isNestedScrollingEnabled = true
        contentsView.clipToPadding = false
        contentsView.isVerticalFadingEdgeEnabled = true
        contentsView.adapter = adapter
        contentsView.layoutManager = layoutManager
        // All four animation durations are set to 100 ms.
        itemAnimator.addDuration = 100L
        itemAnimator.removeDuration = 100L
        itemAnimator.moveDuration = 100L
        itemAnimator.changeDuration = 100L
        contentsView.itemAnimator = itemAnimator
        // Registers twice: once through the fragment's own addObserver and once on its lifecycle,
        // which is what delivers onStart and onStop here.
        fragment.addObserver(this)
        fragment.lifecycle.addObserver(this)
    }

    val baseActivity: BaseVMActivity?
        get() = fragment.activity as? BaseVMActivity

    private fun hideEmptyView() {
        emptyController.hideFileEmptyView()
    }

    /**
     * Builds the shown path from the root plus positionModel.path, e.g. root "/s/a.zip" and path
     * "d/" give "/s/a.zip/d/", trimmed to "/s/a.zip/d". An empty path shows the root alone, and
     * nothing happens without a non-empty root.
     */
    private fun updatePathBar(model: ValtaNiaViewModel, positionModel: ValtaNiaViewModel.PositionModel) {
        if (!model.stateModel.initState) {
            return
        }

        model.getPathStack()?.getRootPath()?.takeIf { it.isNotEmpty() }?.let { rootPath ->
            FileLogger.debugWithTag(TAG, "onPositionModelChanged")

            var fullPath = rootPath
            positionModel.path
                .takeIf { it.isNotEmpty() }
                ?.let { subDirPath ->
                    fullPath = "$fullPath${File.separator}$subDirPath"
                }

            // Drop a trailing separator
            if (fullPath.endsWith(File.separator)) {
                // Cuts at the last separator, so only the single trailing separator is removed.
                fullPath = fullPath.substring(0, fullPath.lastIndexOf(File.separator))
            }

            // Skips setCurrentPath when the bar already shows this path.
            if (pathBar.currentPath.equals(fullPath)) {
                return
            }

            pathBar.setCurrentPath(fullPath)
        }
    }

    private fun showEmptyView() {
        // Without a BaseVMActivity host the empty view is not shown at all.
        val emptyActivity = baseActivity ?: return
        FileLogger.debugWithTag(TAG, "showEmptyView")
        with(emptyController) {
            showFileEmptyView(emptyActivity, bodyView)
            setEmptyTextViewId(FileManagerStringIds.empty_file)
        }
    }

    fun updateDirVisibility(model: ValtaNiaViewModel) {

        // The path bar is visible only when the preview map has more than one entry; a null map or
        // a single entry hides it.
        val hasDir =
            model.getPreviewMap()
                ?.let { map -> map.size > 1 } ?: false
        FileLogger.debugWithTag(TAG, "checkDirInPreview: hasDir=$hasDir")
        if (hasDir) {
            pathBar.visibility = View.VISIBLE
        } else {
            pathBar.visibility = View.GONE
        }
    }

    fun updateFileList(
        model: ValtaNiaViewModel,
        fileListState: FileListModel,
    ) {
        // Updates that arrive before the model is initialized are ignored entirely.
        if (!model.stateModel.initState) {
            return
        }

        FileLogger.debugWithTag(TAG, "onFileUiModelChanged: fileList.size=${fileListState.fileList.size}")

        if (fileListState.fileList.isEmpty()) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
        (fileListState.fileList as? MutableList<BaseDecompressFile>)
            ?.let { list ->
                itemAnimator.slideFromRight = model.atRoot
                adapter.setData(
                    list, fileListState.selectedItems,
                    model.navigating
                )
            }
    }

    /**
     * Any value already held is applied at once; the observers are tied to the fragment's view
     * lifecycle, so they stop when the view is destroyed.
     */
    fun observeViewModel(model: ValtaNiaViewModel) {
        updateDirVisibility(model)

        val viewLifecycleOwner = fragment.viewLifecycleOwner
        model.selectionLiveData.value
            ?.let { fileListState -> updateFileList(model, fileListState) }
        model.selectionLiveData.observe(viewLifecycleOwner) { fileListState ->
            updateFileList(model, fileListState)
        }

        model.positionData.value?.let { positionModel ->
            updatePathBar(model, positionModel)
        }
        model.positionData.observe(viewLifecycleOwner) { positionModel ->
            updatePathBar(model, positionModel)
        }
    }

    fun bindPreviewPath(model: ValtaNiaViewModel) {

        val filePathHelper = model.getPathStack()
        // Without a path helper the bar is left unbound, with no root, no helper and no click
        // listener.
        if (filePathHelper == null) {
            FileLogger.errorWithTag(TAG, "setPreviewPath: ERROR! no FilePathHelper")
            return
        }


        filePathHelper.getRootPath()
            ?.let { pathBar.showRootPath(it) }

        pathBar.setPathHelper(filePathHelper)

        pathBar.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
            // Only the clicked index is passed on; the string argument is ignored.
            override fun onPathChanged(i1: Int, s: String?) {
                model.onPathBarClick(i1)
            }
        })
    }

    override fun bindArchiveFile(archiveFile: BaseFileBean) {
        fileNameView.text = archiveFile.displayName

        val iconRes = ArchiveIconResolver.getArchiveIcon(archiveFile)
        fileIconView.setImageResource(iconRes)

        // The info line combines the formatted byte size with the modified time, formatted for
        // this card's context.
        val sizeText = FileManagerUtils.formatByteSize(archiveFile.size)
        val dateText = FileManagerUtils.formatDateTime(layoutContext, archiveFile.dateModified)
        fileInfoView.text = FileManagerUtils.formatSpannedPath(layoutContext, sizeText, dateText)
    }

    /**
     * The given collection is ignored. Any change shows the empty view and cancels the running
     * decompression.
     */
    override fun onItemsChanged(configList: Collection<*>) {
        emptyController.showEmptyView()
        archiveModel.viewModel.cancelDecompress()
    }

    override fun bindViewModel(compressModel: ValtaNiaViewModel) {
        bindPreviewPath(compressModel)
        observeViewModel(compressModel)
    }

    override fun setVisible(visible: Boolean) {
        previewCardLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Re-adds the fragment registration that onStop removes, so it is active only between start
     * and stop.
     */
    override fun onStart(owner: LifecycleOwner) {
        fragment.addObserver(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        fragment.removeObserver(this)
    }

    override fun onItemClick(view: View, pos: Int) {
        val itemClickActivity = baseActivity ?:
        run {
            FileLogger.errorWithTag(TAG, "onItemClick: ERROR! not BaseVMActivity")
            return
        }

        val itemKey = adapter.getItemKey(pos)
            ?: run {
                FileLogger.errorWithTag(TAG, "onItemClick: ERROR! no item key")
                return
            }

        // offsetY is the top of the first visible row relative to the list's top padding, e.g. top
        // -40 with paddingTop 16 gives -56. When that row has no view, the offset falls back to
        // paddingTop, which gives 0.
        val firstPos = layoutManager.findFirstVisibleItemPosition()
        val lastOffset = contentsView.paddingTop
        val firstView = layoutManager.findViewByPosition(firstPos)
        val firstOffset = firstView?.top ?: lastOffset
        val offsetY = firstOffset - lastOffset

        // The scroll position and offset are passed along with the key, so the model receives
        // where the list stood at the time of the click.
        archiveModel.viewModel.onItemClick(itemClickActivity, itemKey, firstPos, offsetY)
    }

    override fun onItemLongClick(view: View, pos: Int) {
        // A long press is handled exactly like a click.
        onItemClick(view, pos)
    }

    companion object {
        private const val TAG = "ArchivePreviewCardUiImpl"
    }
}
