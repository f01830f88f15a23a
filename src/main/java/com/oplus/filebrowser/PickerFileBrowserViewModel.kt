/*
 * Picker variant of FileBrowserViewModel that supplies its layout mode from FileManagerConfig and
 * returns shortcut paths unchanged.
 */
package com.oplus.filebrowser

import androidx.lifecycle.MutableLiveData
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig

/**
 * 选择器浏览页 ViewModel，提供扫描模式默认值。
 */
class PickerFileBrowserViewModel : FileBrowserViewModel() {

    /**
     * The LiveData is built from the config value on the first call, so this instance does not see
     * later config changes.
     */
    override fun getLayoutModeData(): MutableLiveData<Int> = scanModeLiveData

    /**
     * 扫描模式：未设置（0）时默认为 1。
     */
    private val scanModeLiveData: MutableLiveData<Int> by lazy {
        val rawMode = FileManagerConfig.getInt("picker_file_browser_scan_mode", DEFAULT_SCAN_MODE)
        MutableLiveData(if (rawMode == 0) 1 else rawMode)
    }

    /**
     * Only logs the shortcut state, and the given path, null included, is returned as the root.
     */
    override fun computeShortcutRootPath(path: String?): String? {
        FileLogger.debugWithTag(TAG, "mShortcutFolderRootPath=${getShortcutRootPath()} currentPath=$path isFromShortcutFolder=${isFromShortcutFolder()}")
        return path
    }

    private companion object {
        private const val TAG = "PickerFileBrowserViewModel"
        private const val DEFAULT_SCAN_MODE = 0
    }
}
