/*
 * Loads file labels from the label database, keeps only those mapped files that are visible and
 * still exist on disk, wraps them and posts them as a LabelListState through selectionLiveData.
 * loadLabels is the entry point. It posts 0 to listLiveData, optionally prunes mappings whose
 * files are gone, then calls refreshLabels, which posts the new state and then 1. Adding, deleting
 * and reordering labels write to the database on the IO dispatcher. saveEditedLabels looks up
 * labels in the last posted state, so it depends on an earlier load.
 */
package app.filter

import android.database.sqlite.SQLiteException
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.db.entity.FileLabelEntity
import app.db.entity.FileLabelMappingEntity
import app.sidebar.SideCategory
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import filemanager.category.CategoryItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import request.helper.RequestHelper

class MainLabelViewModel : BaseSelectionViewModel() {
    /**
     * One InitStateModel, starting at 1, is shared by every LabelListState this class posts.
     */
    private val stateModel = InitStateModel(MutableLiveData<Any>(1))
    private val errorLiveData2= MutableLiveData<Int>()
    val errorLiveData get() = errorLiveData2

    companion object {
        private const val TAG = "MainLabelViewModel"
    }

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE = SelectionTracker.LAYOUT_TYPE.GRID

    /**
     * Gives 0 when no state has been posted yet.
     */
    fun getItemCount(): Int = (selectionLiveData.value as LabelListState?)?.allEntityList?.size ?: 0

    override fun reloadData() {
        FileLogger.debugWithTag(TAG,"Selection View Model loadData")
    }

    /**
     * Runs on the IO dispatcher. Pruning comes before refreshLabels, so the mappings are read
     * again after the stale rows are removed.
     */
    fun loadLabels(checkUnExistFiles: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            listLiveData.postValue(0)
            if(checkUnExistFiles){
                deleteAllUnExistFiles()
            }
            refreshLabels()
        }
    }

    /**
     * Queries the database on the caller's thread. loadLabels calls it inside its IO coroutine,
     * and the label count is reported as a string.
     */
    fun refreshLabels() {
        val allLabels = FileLabelDbHelper.getAllLabels()
        updateLabelList(allLabels.toMutableList())
        OptimizeStatisticsUtil.reportCategoryFileCount(1012, allLabels.size.toString())
    }

    fun addLabel(name: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = FileLabelDbHelper.insertLabel(FileLabelEntity(
                0L, name, 0, 0, 0L,
                System.currentTimeMillis()))

            // A null insert result posts 20 to errorLiveData. Any other result reloads the whole
            // list without the existence check.
            result?.let {
                loadLabels()
            } ?: errorLiveData.postValue(20)
        }
    }

    /**
     * Walks every label's mappings and skips any label whose mapping list is null. The collected
     * paths are removed in one batched call, and only when at least one was found.
     */
    suspend fun deleteAllUnExistFiles() {
        // Collect the paths of mapped files that the check reports as gone
        val deleteFilePaths = arrayListOf<String>()
        FileLabelDbHelper.getAllLabels().forEach {
            FileLabelMappingDBHelper.getFileListByLabelId(it.entityId)?.let { mappingList ->
                mappingList.forEach { fileEntry ->
                    if (!RequestHelper.execute(fileEntry)) {
                        deleteFilePaths.add(fileEntry.filePath)
                    }
                }
            }
        }
        FileLogger.debugWithTag(TAG,"deleteAllUnExistFile ${deleteFilePaths.size}")
        if (deleteFilePaths.size > 0) {
            FileLabelMappingDBHelper.removeMappingFileByPaths(deleteFilePaths)
        }
    }

    /**
     * A null label is logged and ignored. An SQLiteException is logged and swallowed, and the list
     * is not reloaded here.
     */
    fun deleteLabel(label: FileLabelEntity?) {
        if (label == null) {
            FileLogger.debugWithTag(TAG,"deleteLabel label entry is null, return!")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                FileLabelDbHelper.deleteLabel(label)
            } catch (sqLiteException: SQLiteException) {
                FileLogger.errorWithTag(TAG,"deleteLabel:$sqLiteException")
            }
        }
    }

    /**
     * fileList is always empty, because the labels travel in allEntityList. postValue lets this
     * run from background threads.
     */
    fun postLabelState(wrapperList: List<LabelWrapper>,
                       selectedKeyList: ArrayList<Int>,
                       keyMap: HashMap<Any, Any?>) {
        selectionLiveData.postValue(
            LabelListState(
                fileList = ArrayList(),
                allEntityList = wrapperList,
                stateModel = stateModel,
                selectedList = selectedKeyList,
                keyMap = keyMap
            )
        )
    }

    /** The posted label list, as the side navigation observes it. */
    @Suppress("UNCHECKED_CAST")
    fun getLabelState(): MutableLiveData<LabelListState> = selectionLiveData as MutableLiveData<LabelListState>

    /** Error codes of label operations (20: the label could not be saved). */
    fun getOperationResult(): MutableLiveData<Int> = errorLiveData

    /**
     * A null or empty result posts an empty state. Either way, listLiveData receives 1 only after
     * the state has been posted.
     */
    fun updateLabelList(result: List<FileLabelEntity>?) {
        if (result != null && result.isNotEmpty()) {
            val keys = HashMap<Any, Any?>()
            val wrappers = findLabelWrappers(result)
            postLabelState(wrappers, ArrayList(), keys)
        } else {
            postLabelState(ArrayList(), ArrayList(), HashMap())
        }
        listLiveData.postValue(1)
    }

    /**
     * Output order matches the input. A mapping is kept only if FileVisibility accepts its path
     * and the file exists. A null mapping list leaves items null rather than empty.
     */
    fun findLabelWrappers(data: List<FileLabelEntity>): List<LabelWrapper> {
        val wrapperList = ArrayList<LabelWrapper>()
        data.forEach { label ->
            val list = FileLabelMappingDBHelper.getFileListByLabelId(label.entityId)
            val tempList= list?.let { mappingList->
                val filterList = ArrayList<FileLabelMappingEntity>()
                mappingList.forEach { mapping->
                    if (FileVisibility.isVisiblePath(mapping.filePath) && File(mapping.filePath).exists()) {
                        filterList.add(mapping)
                    }
                }
                filterList
            }
            val wrapper = LabelWrapper(label)
            wrapper.items = tempList
            FileLogger.debugWithTag(TAG,"findLabelWrappers label:${label.labelName},fileList:${tempList?.size}")
            wrapperList.add(wrapper)
        }
        return wrapperList
    }

    class LabelListState(
        fileList: List<Any>,
        val allEntityList: List<LabelWrapper>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        keyMap: HashMap<Any, Any?>
    ) : FileListModel(fileList, stateModel, selectedList, keyMap) {
        fun getEntityCount(): Int = allEntityList.size

        fun getLabels(): List<LabelWrapper> = allEntityList
    }

    /**
     * Gives false when nothing is posted. Otherwise it gives true once 1000 or more labels are in
     * the posted state.
     */
    fun checkLabelState(): Boolean {
        val count = (selectionLiveData.value as LabelListState?)?.getEntityCount() ?: 0
        return count >= 1000
    }

    /**
     * Earlier list positions get larger lastUsedAt values. An entry without labelEntity is skipped
     * and uses no timestamp: with time T and entries [a, null, b], a gets T and b gets T-1.
     */
    fun saveLabelOrder(labelCategoryList: ArrayList<SideCategory>) {
        viewModelScope.launch(Dispatchers.IO) {
            val time = System.currentTimeMillis()
            var saveTime = time
            val labelList = ArrayList<FileLabelEntity>()
            labelCategoryList.forEach {
                it.labelEntity?.let { label ->
                    // Each following label gets a timestamp one millisecond older
                    label.lastUsedAt = saveTime--
                    label.pinnedAt = 0
                    labelList.add(label)
                }
            }
            // Any Throwable from the batch update is logged and dropped.
            try {
                FileLabelDbHelper.updateLabels(labelList)
            } catch (e: Throwable) {
                FileLogger.errorWithTag(TAG, "saveEditLabelData:${e}")
            }
        }
    }

    fun saveEditedLabels(itemsBeanList: List<CategoryItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            val time = System.currentTimeMillis()
            var saveTime = time
            val labelList = ArrayList<FileLabelEntity>()
            itemsBeanList.forEach {
                // An item matches a label when the label's entityId equals the item's duration.
                // Items with no match in the posted state are skipped. If no state was posted,
                // updateLabels receives an empty list.
                val itemTitle = it.duration
                val result = (selectionLiveData.value as LabelListState?)?.allEntityList?.firstOrNull {
                    it.label.entityId == itemTitle
                }?.label
                result?.let { label ->
                    // Each following label gets a timestamp one millisecond older
                    label.lastUsedAt = saveTime--
                    label.pinnedAt = 0
                    labelList.add(label)
                }
            }
            try {
                FileLabelDbHelper.updateLabels(labelList)
            } catch (e: Throwable) {
                FileLogger.errorWithTag(TAG, "saveEditLabelData:${e}")
            }
        }
    }
}
