/*
 * ViewModel that holds the single file being previewed on top of the selection model; its
 * selection operations do nothing and report success. loadFile publishes the file to stateLiveData
 * and builds a one-item FileListModel with that file at key 0, selected. Callers watch the file
 * through observeWhenLoaded and read it back through currentFile.
 */
package com.oplus.filemanager.preview.core

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.InitStateModel
import app.base.SelectionViewModel
import kotlinx.coroutines.launch

/**
 * 预览视图模型基类，保存当前预览的文件
 */
open class PreviewViewModel : SelectionViewModel() {
    /**
     * Starts at 1 and is set to 2 by loadFile.
     */
    private val loadStateHolder = InitStateModel(MutableLiveData(1))
    private val stateLiveData: MutableLiveData<BaseFileBean?> by lazy { MutableLiveData() }

    override fun enterSelectionMode(mode: Int): Boolean {
        return true
    }

    override fun setSelectionMode(mode: Int) {
    }

    override fun deselectItems(keys: List<Number>): Boolean {
        return true
    }

    fun getSelectionState(): Int {
        // 0 while no file is loaded, otherwise 2.
        return if (stateLiveData.value == null) 0 else 2
    }

    override fun reloadData() {
    }

    override fun selectItems(keys: List<Number>): Boolean = true

    val currentFile: BaseFileBean?
        get() = stateLiveData.value

    fun loadFile(previewFile: BaseFileBean) {
        // viewModelScope runs on the main dispatcher, so setting LiveData values directly is
        // allowed here.
        viewModelScope.launch {
            loadStateHolder.listModel.value = 2
            loadStateHolder.updateInitState(true)
            // The file is published before the selection model, so state observers see it first.
            stateLiveData.value = previewFile
            val fileListModel = FileListModel(
                fileList = listOf(previewFile),
                stateModel = loadStateHolder,
                selectedList = arrayListOf(0),
                keyMap = mapOf(0 to previewFile)
            )
            selectionLiveData.value = fileListModel
            listLiveData.postValue(1)
            reloadData()
        }
    }

    private fun observeState(owner: LifecycleOwner, observer: Observer<BaseFileBean?>) {
        stateLiveData.observe(owner, observer)
    }

    fun observeWhenLoaded(lifecycleOwner: LifecycleOwner, onLoaded: Observer<BaseFileBean?>) {
        // Registration happens inside the owner's lifecycleScope, so nothing is registered once
        // that scope is cancelled.
        lifecycleOwner.lifecycleScope.launch {
            observeState(lifecycleOwner, onLoaded)
        }
    }

    /**
     * Only the same Observer instance passed to observeWhenLoaded is removed.
     */
    fun removeLoadedObserver(onLoaded: Observer<BaseFileBean?>) {
        stateLiveData.removeObserver(onLoaded)
    }

}
