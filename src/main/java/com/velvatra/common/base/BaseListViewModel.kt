package com.velvatra.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The page's list/select mode holder (1 list, 2 select) under the name the list view models use. */
typealias BrowseModeHolder = InitStateModel

/**
 * One state of a list page whose items are of type [T]: the items, the mode holder, the selected
 * keys and the key -> item map. It is the selection model's list state, typed.
 */
open class FileListState<T>(
    fileList: List<T>,
    stateModel: BrowseModeHolder,
    selectedList: ArrayList<Int>,
    keyMap: Map<Int, T>
) : FileListModel(fileList, stateModel, selectedList, keyMap) {

    @Suppress("UNCHECKED_CAST")
    val items: List<T>
        get() = fileList as List<T>

    val selectedIds: ArrayList<Int>
        get() = selectedList
}

/**
 * A selection view model whose list state is typed: [pages] (also [stateLiveData]) is the
 * selection model's live data, so selecting, the mode and the selected beans work as for every
 * selection page.
 */
abstract class BaseListViewModel<T, S : FileListState<T>> : BaseSelectionViewModel() {

    @Suppress("UNCHECKED_CAST")
    val pages: MutableLiveData<S>
        get() = selectionLiveData as MutableLiveData<S>

    fun stateLiveData(): MutableLiveData<S> = pages

    /** The loading state (0 started, 1 complete, 2 canceled) that the loader callbacks report to. */
    fun loaderManager(): MutableLiveData<Int> = listLiveData

    fun modeLiveData(): MutableLiveData<Int> = getModeLiveData()

    fun isSelectionMode(): Boolean = isSelectMode()

    fun changeListMode(mode: Int) = setSelectionMode(mode)

    /** The selected items, in selection order; keys with no item are skipped. */
    fun selectedItems(): List<T> {
        val state = pages.value ?: return emptyList()
        @Suppress("UNCHECKED_CAST")
        val keyMap = state.keyMap as Map<Int, T>
        return state.selectedList.mapNotNull { keyMap[it] }
    }

    fun launchInBackground(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(Dispatchers.IO, block = block)
    }

    open fun loadData() {}

    open fun refresh() = loadData()

    override fun reloadData() = refresh()

    open fun getItemCount(): Int = pages.value?.items?.size ?: 0

    open fun getTotalItemCount(): Int = getItemCount()
}
