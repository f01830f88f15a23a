/*
 * Shortcut-folder picker screen that builds a fragment-scoped picker ViewModel seeded with the
 * host's current selection. It sets up the path bar so that the bar's focused segment drives the
 * toolbar title. initPathBar does nothing until getCurrentPath returns a non-empty path, and that
 * starting path becomes the bar's shortcut root.
 */
package com.oplus.filebrowser

import androidx.lifecycle.ViewModelProvider
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.AnimationUtils2 as TitleAnimationUtils
import com.velvatra.common.view.BrowserPathBar

/** 选择器快捷目录浏览 Fragment，路径栏与标题同步。 */
class PickerShortCutFileBrowserFragment : PickerFileBrowserFragment() {

    override fun initViewModel() {
        // Keeps a ViewModel that is already assigned. A new one gets the host's selected paths
        // with null paths dropped, or null when there is no host.
        if (getViewModel() == null) {
            val pickerViewModel = ViewModelProvider(this)[PickerFileBrowserViewModel::class.java].apply {
                setPickerMode(true)
                setSelectedPaths(getPickerHost()?.getSelectedFiles()?.mapNotNull { it.path }?.toTypedArray())
            }
            setViewModel(pickerViewModel)
        }
    }

    override fun initPathBar() {
        val pathBar = getPathBar() ?: return
        val viewModel = getViewModel()
        FileLogger.debugWithTag(TAG, "initPathBar mCurrentPath = ${getCurrentPath()}")
        val currentPath = getCurrentPath() ?: return
        if (currentPath.isEmpty()) return

        viewModel?.updateNavigationPath(currentPath)
        pathBar.setPathHelper(viewModel?.getPathHelper())
        pathBar.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
            override fun onPathChanged(index: Int, path: String?) {
                viewModel?.onPathBarClick(index)
            }
        }).setCurrentPathListener(object : BrowserPathBar.CurrentPathListener {
            override fun onCurrentPathChanged(currentFocusText: String) {
                // 路径栏焦点文字即为当前标题
                titleText = currentFocusText
                // The title change is animated only when the ViewModel reports that scrolling is
                // needed; otherwise the title is set directly.
                if (viewModel?.isNeedScroll() == true) {
                    TitleAnimationUtils.animateTitleChange(toolbar, titleText)
                } else {
                    toolbar?.title = titleText
                }
            }
        }).show()
        pathBar.setIsFromShortcutFolder(isFromShortcutFolder())
        // The opening path also serves as the shortcut root, so the bar starts at that folder.
        pathBar.setShortcutFolderRootPath(currentPath)
        pathBar.setCurrentPath(currentPath)
    }

    companion object {
        private const val TAG = "PickerShortCutFileBrowserFragment"
    }
}
