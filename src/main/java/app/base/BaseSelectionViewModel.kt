/*
 * Holds the shared selection state for file list screens in selectionLiveData, whose FileListModel
 * carries the list or select mode, the selected position keys and a keyMap from key to file bean.
 * Subclasses supply reloadData, which delayLoadData debounces through a main-looper handler.
 * enterSelectionMode seeds the selection with one key and switches to select mode. selectItems and
 * deselectItems change keys only while in select mode, then reassign the same model so observers
 * redraw. setSelectionMode mirrors the mode into modeLiveData and registers a back checker, and
 * updateNavigation derives the bottom bar state from the current selection.
 */
package app.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import app.backpress.BackChecker
import app.backpress.SelectorChecker
import app.navigation.NavigationItemController
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.oplus.dropdrag.SelectionTracker

abstract class BaseSelectionViewModel : BaseViewModel() {
    companion object {
        private const val TAG = "SelectionViewModel"
        /**
         * The handler acts only on this message "what"; any other value is ignored.
         */
        private const val ACTION_RELOAD_DATA = 1
        /**
         * Default debounce for delayLoadData, in milliseconds.
         */
        private const val DELAY_TIME = 300L

        // Values of the list model: plain list and multi-select
        private const val MODE_LIST = 1
        private const val MODE_SELECT = 2
    }
    val selectionLiveData = MutableLiveData<FileListModel>()

    /** The same list model under the name the list view models and pages read. */
    val selectionState: MutableLiveData<FileListModel>
        get() = selectionLiveData

    /** Loading state of the list: 0 started, 1 complete, 2 canceled (see BaseLoaderCallbacks). */
    val listLiveData = MutableLiveData<Int>()

    /**
     * Copy of the list mode written by setSelectionMode and exposed through getModeLiveData.
     */
    private val modeLiveData = MutableLiveData<Int>()


    /**
     * Bound to the main looper, so reloadData runs on the main thread whichever thread calls
     * delayLoadData.
     */
    val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    ACTION_RELOAD_DATA -> {
                        reloadData()
                    }
                }
            }
        }

    val extraLiveData = MutableLiveData<BaseFileBean>()

    fun delayLoadData(delay: Long = DELAY_TIME) {
        // Dropping any pending reload first makes repeated calls collapse into one: calls at 0 ms
        // and 200 ms with the default delay give a single reload at about 500 ms.
        handler.removeMessages(ACTION_RELOAD_DATA)
        handler.sendEmptyMessageDelayed(ACTION_RELOAD_DATA, delay)
    }

    /**
     * Built on first use, so every mode change hands the same checker to addBackChecker; its
     * lambda returns the negation of isSelectMode.
     */
    private val backCallback = lazy { SelectorChecker { !isSelectMode() } }

    /**
     * By default multi-select is allowed only on API 30 or above; subclasses may override this.
     */
    open fun isMultiSelectAllowed(): Boolean = AndroidVersionChecks.isAtLeastApi30()

    /**
     * selectItems consults this hook; by default a key is selectable only when keyMap holds a bean
     * for it.
     */
    protected open fun isItemSelectable(position: Int, item: BaseFileBean?) = item != null

    open fun onPathChanged(path: String) {}

    open fun getItemType(): Int = 0

    /** The number of files in the list; lists with placeholder rows leave those out. */
    open fun getRealFileSize(): Int = selectionLiveData.value?.fileList?.size ?: 0

    open fun getLayoutType(): SelectionTracker.LAYOUT_TYPE = SelectionTracker.LAYOUT_TYPE.LIST

    fun isSelectMode(): Boolean {
        val state = selectionLiveData.value
        // A missing model, mode state or mode value all count as not selecting.
        return state?.modelState?.listModel?.value == MODE_SELECT
    }

    fun isSelected(position: Int): Boolean {
        val state = selectionLiveData.value
        return state?.selectedItems?.contains(position) ?: false
    }

    /**
     * When the stored list is an ArrayList the same instance is returned, so changes to it change
     * the selection; otherwise a new empty list comes back.
     */
    @Suppress("UNCHECKED_CAST")
    fun getSelectedKeys(): ArrayList<Int> = selectionLiveData.value?.selectedItems as? ArrayList<Int> ?: arrayListOf()

    open fun setSelectionMode(mode: Int) {
        // When FeatureUtils.isChangeModelTooFast() is true, the change is dropped and neither the
        // model nor modeLiveData is updated.
        if (FeatureUtils.isChangeModelTooFast()) return
        // Leaving for list mode clears the selection before observers see the new mode.
        if (mode == MODE_LIST) selectionLiveData.value?.selectedItems?.clear()
        selectionLiveData.value?.modelState?.listModel?.value = mode
        modeLiveData.value = mode
        // Runs on every mode change, in both directions.
        PredictiveBackUtils.addBackChecker(getBackCallback())
    }

    fun getSelectedItems(): ArrayList<BaseFileBean> {
        val fileList = ArrayList<BaseFileBean>()
        val state = selectionLiveData.value

        state?.selectedItems?.forEach {
            // Keys with no bean in keyMap are skipped, so the result can be shorter than the key
            // list.
            val selectItem = state.keyMap[it as Any] as? BaseFileBean
            if (selectItem != null) fileList += selectItem
        }
        FileLogger.debugWithTag(TAG, "getSelectItems fileList.size=${fileList.size}")
        return fileList
    }

    open fun selectItems(keys: List<Number>): Boolean {
        FileLogger.debugWithTag(TAG, "selectItems keys.size=${keys.size}")

        selectionLiveData.value
            ?.modelState
            ?.listModel
            ?.let { model ->
                if (model.value == MODE_SELECT) {
                    selectionLiveData.value?.let { state ->
                        keys.forEach {
                            val key = it.toInt()
                            // Keys already selected are skipped, which keeps out duplicates, and
                            // so are keys the subclass rejects through isItemSelectable.
                            if (!state.selectedItems.contains(key) && isItemSelectable(key, state.keyMap[key] as? BaseFileBean)) {
                                FileLogger.infoWithTag(TAG, "selectItems ADD key $key")
                                state.selectedItems.add(key)
                            }
                        }
                    }
                    val current = selectionLiveData.value
                    FileLogger.debugWithTag(TAG, "selectItems mode end, selectSize=${current?.selectedItems?.size}")
                    // Post the same model again so observers refresh the selection
                    selectionLiveData.value = current

                    // Returns true whenever the list is in select mode, even if no key was added.
                    // It returns false when the list is not in select mode or the model is
                    // missing.
                    return true
                }
            }
        return false
    }

    open fun deselectItems(keys: List<Number>): Boolean {
        FileLogger.debugWithTag(TAG, "deselectItems keys.size=${keys.size}")

        selectionLiveData.value
            ?.modelState
            ?.listModel
            ?.let { model ->
                if (model.value == MODE_SELECT) {
                    // Keys that are not in the selection are left alone by remove.
                    selectionLiveData.value?.selectedItems?.let { selected ->
                        keys.forEach { selected.remove(it.toInt()) }
                    }
                    val current = selectionLiveData.value
                    FileLogger.debugWithTag(TAG, "selectItems mode end, selectSize=${current?.selectedItems?.size}")
                    // Post the same model again so observers refresh the selection
                    selectionLiveData.value = current

                    return true
                }
            }
        return false
    }

    /**
     * When the list is already in select mode, this returns true without changing the selection.
     */
    open fun enterSelectionMode(key: Int): Boolean {
        selectionLiveData.value?.modelState?.listModel.let { model ->
            FileLogger.debugWithTag(TAG, "enterSelectionMode listModel=${model?.value},key=$key")
            // With no model, the call does nothing but still returns true.
            if (model != null) {
                if (model.value != MODE_LIST) {
                    return true
                }
                // The selection becomes exactly the pressed key before the mode switch, so
                // observers of the new mode see one selected item.
                selectionLiveData.value?.let { state ->
                    state.selectedItems.clear()
                    state.selectedItems.add(key)
                }
                FileLogger.debugWithTag(TAG, "enterSelectionMode mSelectedList.size=${selectionLiveData.value?.selectedItems?.size}")
                setSelectionMode(MODE_SELECT)
            }
        }
        return true
    }

    abstract fun reloadData()

    fun updateNavigation(navigationInterface: NavigationItemController) {
        // Actions are enabled only when at least one key is selected and no drag is in progress.
        val enable = selectionLiveData.value?.selectedItems?.isNotEmpty() == true && !DragUtils.isDragInProgress
        val selectedItems = getSelectedItems()
        val hrvFileEnable = FileUtils2.hasFlaggedFile(selectedItems)
        FileLogger.debugWithTag(TAG, "isEnable $enable hasDrmFile $hrvFileEnable")
        // The second argument tells whether any selected file is flagged by
        // FileUtils2.hasFlaggedFile. The third tells whether any selected file lies under an
        // Android data path.
        navigationInterface.setNavigateItemAble(
            enable,
            hrvFileEnable,
            AndroidDataHelper.containsAndroidDataPath(selectedItems)
        )
    }

    fun getSelectSelectionLiveData() = selectionLiveData

    fun getFileListLiveData() = listLiveData

    fun getModeLiveData() = modeLiveData

    override fun onCleared() {
        // Removes any pending reload so reloadData is not called after the view model is cleared.
        handler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    private fun getBackCallback(): BackChecker = backCallback.value
}
