/*
 * Builds a selection model in which every file from the constructor list starts out selected. Each
 * file is found in the model's map by the hash code of its path.
 */
package com.velvatra.common.dragselection.action

import androidx.lifecycle.MutableLiveData

import java.util.HashMap

import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel

class DragFileListViewModel(val fileBeanList: ArrayList<BaseFileBean>) : BaseSelectionViewModel() {

    override fun reloadData() {
        val state = InitStateModel(MutableLiveData(2))
        val selectedKeys: ArrayList<Int> = ArrayList<Int>()
        val keyMap = HashMap<Int, BaseFileBean>()
        // The model is published before the loop fills its list and map, so the loop adds keys
        // through selectionLiveData.value; a file with a null path gets no key.
        selectionLiveData.value = FileListModel(fileBeanList, state, selectedKeys, keyMap)
        // Every file is keyed and preselected by the hash of its path
        for (fileItem in fileBeanList) {
            // If two paths share a hash code, keyMap keeps only the later file, while the key is
            // added to selectedItems twice.
            fileItem.path?.hashCode()?.toInt()?.let { key ->
                keyMap[key] = fileItem
                (selectionLiveData.value as FileListModel?)?.selectedItems?.add(key)
            }
        }
    }

    override fun getRealFileSize() = 0
}
