package com.velvatra.common.filepreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFileBean
import app.keymove.factory.MoveTaskFactory
import app.selection.SelectionItem
import com.velvatra.common.DrawableResources
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector

/**
 * The list-plus-preview container: the list page that the creator makes stands on the left, and,
 * while the preview is open, the preview of the clicked file (or the heap of the selection) on the
 * right. The list reaches it as its FilePreviewMenuListener.
 */
class PreviewCombineFragment : Fragment(), FilePreviewMenuListener {

    private var creator: FilePreviewViewFactory? = null
    private var listPage: FilePreviewView? = null
    private var parentChildLayout: PreviewParentChildLayout? = null
    private var modeViewModel: PreviewModeViewModel? = null
    private var previewFile: BaseFileBean? = null
    private val previewFactory: MoveTaskFactory? by lazy { Injector.injectFactory<MoveTaskFactory>() }

    fun setCreator(factory: FilePreviewViewFactory) {
        creator = factory
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(LayoutResources.preview_combine_fragment, container, false) as PreviewParentChildLayout
        parentChildLayout = layout
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layout = parentChildLayout ?: return
        // A restored list page comes back from the fragment manager; a new one comes from the creator.
        val page = childFragmentManager.findFragmentByTag(LIST_TAG) as? FilePreviewView
            ?: creator?.create()?.also {
                // The list page reads the container's arguments (its folder, title, flags).
                it.asFragment().arguments = arguments
                layout.addListFragment(childFragmentManager, it.asFragment(), LIST_TAG)
            }
        if (page == null) {
            FileLogger.warnWithTag(TAG, "onViewCreated: no list page creator")
            return
        }
        page.setMenuListener(this)
        listPage = page
        val model = ViewModelProvider(this)[PreviewModeViewModel::class.java]
        modeViewModel = model
        var first = true
        model.modeState.observe(viewLifecycleOwner) { mode ->
            applyMode(mode == 1, !first)
            first = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        parentChildLayout = null
    }

    private fun applyMode(open: Boolean, animate: Boolean) {
        val layout = parentChildLayout ?: return
        if (open) {
            if (layout.findContentFragment(childFragmentManager) == null) {
                layout.replaceContentFragment(childFragmentManager, PreviewEmptyFragment())
            }
            layout.showPreviewContent(animate)
        } else {
            layout.hidePreviewContent(animate)
        }
        listPage?.refreshMenu()
    }

    fun getPreviewFragment(): Fragment? = listPage?.asFragment()

    fun getCurrentPath(): String = listPage?.getCurrentPath() ?: ""

    fun isPreviewOpen(): Boolean = modeViewModel?.isBarsShown() == true

    fun isListPageShown(): Boolean = listPage?.asFragment()?.isAdded == true

    fun isPreviewPageShown(): Boolean =
        parentChildLayout?.findContentFragment(childFragmentManager)?.isAdded == true

    fun isInSelectionMode(): Boolean = listPage?.isSelectionMode() == true

    fun isPreviewAnimRunning(): Boolean = parentChildLayout?.isAnimating() == true

    /** The preview's requested state and what the layout shows disagree, so the pair has to switch. */
    fun needSwitchPreview(): Boolean = isPreviewOpen() != isPreviewPageShown()

    fun pressBack(): Boolean = listPage?.pressBack() ?: false

    fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == IdResources.actionbar_preview) {
            modeViewModel?.toggleBars()
            return true
        }
        return listPage?.onMenuItemSelected(item) ?: false
    }

    fun onNavigationItemSelected(item: MenuItem): Boolean = listPage?.onNavigationItemSelected(item) ?: false

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        listPage?.onCreateOptionsMenu(menu, inflater)
    }

    fun switchSideNavigation(visible: Boolean): Boolean = listPage?.toggleSearchMode(visible) ?: false

    fun onResumeLoadData() {
        listPage?.onResumeLoadData()
    }

    /** Brings the list back to its top. */
    fun releaseResources() {
        listPage?.onViewReady()
    }

    /** Leaves selection mode in the list. */
    fun pausePreviewLoad() {
        listPage?.collapseAll()
    }

    /** Rebinds the list rows (labels or names changed). */
    fun pausePreview() {
        listPage?.dismissDialogs()
    }

    fun refreshList() {
        listPage?.refreshData()
    }

    fun setSelectMode(isHalfScreen: Boolean) {
        listPage?.setEditable(isHalfScreen)
    }

    fun handleSelectPathResult(code: Int, paths: List<*>?) {
        listPage?.updateItems(code, paths)
    }

    fun updateCurrentPath(path: String) {
        listPage?.showMessage(path)
    }

    private fun showPreviewPage(page: Fragment) {
        parentChildLayout?.replaceContentFragment(childFragmentManager, page)
    }

    // FilePreviewMenuListener: what the list page tells its container.

    /** The selection changed: a selection is shown as a heap while the preview is open. */
    override fun canHandleItems(list: List<*>?): Boolean {
        if (!isPreviewOpen()) return false
        val files = list?.filterIsInstance<BaseFileBean>().orEmpty()
        if (files.isEmpty()) {
            val previewing = previewFile
            if (previewing != null && context != null) {
                return onMenuActionSelected(previewing, null)
            }
            showPreviewPage(PreviewEmptyFragment())
            return false
        }
        val host = previewFactory?.newTask() ?: return false
        host.setSelectedFiles(files.mapIndexed { index, file -> SelectionItem(file, index) })
        showPreviewPage(host.fragment)
        return true
    }

    /** A file was clicked: it is previewed when the preview is open. */
    override fun onMenuActionSelected(baseFileBean: BaseFileBean?, resultHolder: LiveData<*>?): Boolean {
        val file = baseFileBean ?: return false
        val ctx = context ?: return false
        if (!isPreviewOpen()) return false
        @Suppress("UNCHECKED_CAST")
        val holder = resultHolder as? MutableLiveData<BaseFileBean?>
        // Lists that observe the holder hand its file back here: the preview already shown stays.
        if (holder != null && holder.value === file && previewFile === file) return true
        val page = previewFactory?.createFragmentFor(ctx, file) ?: return false
        previewFile = file
        showPreviewPage(page.getFragment())
        holder?.value = file
        return true
    }

    override fun canSelectAll(): Boolean = isPreviewOpen()

    override fun prepareMenu(menu: Menu) {
        val item = menu.findItem(IdResources.actionbar_preview) ?: return
        item.isVisible = true
        item.setIcon(
            if (isPreviewOpen()) DrawableResources.color_tool_menu_ic_preview_close
            else DrawableResources.color_tool_menu_ic_preview_open
        )
    }

    override fun onSelectionStart() {
        FileLogger.debugWithTag(TAG, "onSelectionStart")
    }

    override fun onSelectionEnd() {
        if (!isPreviewOpen()) return
        val previewing = previewFile
        if (previewing != null) onMenuActionSelected(previewing, null) else showPreviewPage(PreviewEmptyFragment())
    }

    /** The list keeps its own toolbar. */
    override fun isMenuEnabled(): Boolean = false

    companion object {
        private const val TAG = "PreviewCombineFragment"
        private const val LIST_TAG = "preview_list"
    }
}
