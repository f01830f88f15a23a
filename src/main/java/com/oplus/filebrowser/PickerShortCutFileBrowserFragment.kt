package com.oplus.filebrowser

import androidx.lifecycle.ViewModelProvider
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.view.BrowserPathBar

/** 选择器快捷目录浏览 Fragment，路径栏与标题同步。 */
class PickerShortCutFileBrowserFragment : PickerFileBrowserFragment() {

    override fun initViewModel() {
        // An existing view model is kept. Otherwise the provider scopes a new one to this
        // fragment.
        if (viewModel == null) {
            val pickerViewModel = ViewModelProvider(this)[PickerFileBrowserViewModel::class.java].apply {
                setPickerMode(true)
                setSelectedPaths(pickerHost?.getSelectedPaths())
            }
            viewModel = pickerViewModel
        }
    }

    override fun initPathBar() {
        if (pathBar == null) return
        FileLogger.debugWithTag(TAG, "initPathBar mCurrentPath = $mCurrentPath")
        val currentPath = mCurrentPath ?: return
        // Without a non-empty current path, the path bar is left uninitialized.
        if (currentPath.isEmpty()) return

        // The navigation history is updated before it is handed to the path bar.
        viewModel?.updateNavigationPath(currentPath)
        pathBar?.pathHelper = viewModel?.pathHistory
        pathBar?.setOnPathChangeListener(object : BrowserPathBar.PathChangeListener {
            override fun onPathChanged(index: Int, path: String) {
                viewModel?.onPathBarClick(index)
            }
        })?.setOnFocusTextChangeListener { currentFocusText ->
            // 路径栏焦点文字即为当前标题
            mTitle = currentFocusText
            if (viewModel?.isTitleAnimationEnabled() == true) {
                AnimationUtils2.animateTitleChange(toolbar, mTitle)
            } else {
                toolbar?.title = mTitle
            }
        }?.show()
        pathBar?.setIsFromShortcutFolder(isFromShortcutFolder)
        // The opening path also serves as the shortcut root given to the bar.
        pathBar?.setShortcutFolderRootPath(currentPath)
        pathBar?.updatePath(currentPath)
    }

    companion object {
        private const val TAG = "PickerShortCutFileBrowserFragment"
    }
}
