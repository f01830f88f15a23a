/*
 * Keeps the picker's selected files in LiveData as a LinkedHashMap keyed by int, so insertion
 * order is preserved. Each change edits the same map and sets it again so observers are notified.
 * putSelectedFile does not enforce the 100-file cap, so canSelectMore is the check callers run
 * before adding.
 */
package com.oplus.filemanager.picker

import androidx.lifecycle.MutableLiveData
import app.base.BaseFileBean
import app.base.BaseViewModel
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.ToastUtils

class PickerSelectedViewModel : BaseViewModel() {
    private val selectedFiles =  MutableLiveData<LinkedHashMap<Int?, BaseFileBean?>?>()

    companion object {
        // 定义单次最多选择文件个数
        private const val maxSelectFileNum = 100
    }

    fun getSelectedFilesLiveData(): MutableLiveData<LinkedHashMap<Int?, BaseFileBean?>?> {
        return selectedFiles
    }

    fun getSelectedFiles(): LinkedHashMap<Int?, BaseFileBean?> {
        // With no map yet, a new empty map is returned but not stored, so writes to it are not
        // kept.
        return selectedFiles.getValue() ?: LinkedHashMap<Int?, BaseFileBean?>()
    }

    /**
     * Putting an existing key replaces its file and keeps its original position in the order.
     */
    fun putSelectedFile(key: Int, file: BaseFileBean) {
        if (selectedFiles.getValue() == null) {
            selectedFiles.setValue(LinkedHashMap<Int?, BaseFileBean?>())
        }
        val map: LinkedHashMap<Int?, BaseFileBean?>? = selectedFiles.getValue()
        if (map != null) {
            map[key] = file
            selectedFiles.setValue(map)
        }
    }

    /**
     * At 100 or more entries, shows a plural toast and returns false; at 99 it returns true.
     */
    fun canSelectMore(): Boolean {
        val map: LinkedHashMap<Int?, BaseFileBean?>? = selectedFiles.getValue()
        if (map != null && map.size >= maxSelectFileNum) {
            ToastUtils.showShortToastText(MyApplication.getAppContext().getResources()
                .getQuantityString(
                    R.plurals.text_max_select_file_tips,
                    maxSelectFileNum,
                    maxSelectFileNum
                ))
            return false
        }
        return true
    }

    /**
     * Removes by key only, and sets the map again even when the key was absent, so observers still
     * fire.
     */
    fun removeSelectedFile(key: Int, file: BaseFileBean) {
        val map: LinkedHashMap<Int?, BaseFileBean?>? = selectedFiles.getValue()
        if (map != null) {
            map.remove(key)
            selectedFiles.setValue(map)
        }
    }
}
