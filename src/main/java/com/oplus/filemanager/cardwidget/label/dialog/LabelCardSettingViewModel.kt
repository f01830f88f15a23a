/*
 * Keeps the state of the label card settings panel. One of the two code setters records the card's
 * widget code and the label it is bound to, then loads a preview of that label. selectLabel
 * reloads the preview for a new choice, and saveLabelCardMapping compares the selection with the
 * saved label to delete or switch the binding. Queries run on IO coroutines and post to LiveData,
 * and only the most recent preview load is kept.
 */
package com.oplus.filemanager.cardwidget.label.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.base.BaseViewModel
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.label.LabelCardData
import app.label.LabelData
import labelcard.LabelCardWidgetCodeUtils
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import kotlin.math.min

class LabelCardSettingViewModel : BaseViewModel() {

    private val labelRepository = LabelCardWidgetCodeUtils.instance

    /**
     * A null or 0 value means no label is selected.
     */
    val selectedLabelId = MutableLiveData<Long?>()
    val cardFiles = MutableLiveData<String>() // 标签名字
    val labelInfo = MutableLiveData<Pair<Int,List<BaseFileBean>?>>() // 文件数量,文件列表
    var labelList = MutableLiveData<List<LabelData>>() // 标签列表

    private var isWidgetCodeSet = false
    private var cardWidgetCode: String = ""
    /**
     * The label bound to the card when the widget code was set; saveLabelCardMapping compares the
     * selection against it.
     */
    private var savedLabelId = 0L
    private var loadJob: Job? = null

    companion object {
        private const val TAG = "LabelCardSettingVM"

        fun isNullOrZero(id: Long?): Boolean {
            return id == null || 0L == id
        }
    }

    fun queryLabelIdByCode(cardWidgetCode: String): Long {
        // Returns 0 when the repository has no cached entry for the code, meaning the card has no
        // label yet.
        return labelRepository.getCacheByWidgetCode(cardWidgetCode)?.labelId ?: 0L
    }


    fun loadLabelList() {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is needed because the query runs on an IO thread.
            labelList.postValue(queryLabelList())
        }
    }

    fun loadLabelCardData(labelId: Long) {
        // Cancelling the previous load keeps a slower, older query from overwriting the preview of
        // a newer selection.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            val data: LabelCardData = queryLabelCardData(labelId)
            // The database query does not check for cancellation, so cancellation is tested after
            // it returns and before anything is posted.
            if (!isActive) return@launch
            // Posts the label id from the loaded data; for a label that no longer exists this is
            // 0, which resets the selection.
            selectedLabelId.postValue(data.labelId)
            cardFiles.postValue(data.labelName)
            // Keeps only BaseFileBean elements of the list; a null list becomes empty.
            labelInfo.postValue(data.fileCount to (data.fileList?.filterIsInstance<BaseFileBean>() ?: emptyList()))
        }
    }

    fun queryLabelList(): List<LabelData> {
        val labelList = FileLabelDbHelper.getAllLabels()
        val datas = mutableListOf<LabelData>()
        for (label in labelList) {
            datas.add(LabelData(id = label.entityId, name = label.labelName))
        }
        return datas
    }
    // 数据，总数，前四条数据+文件头
    fun queryLabelCardData(labelId: Long): LabelCardData {
        val label = FileLabelDbHelper.getLabelById(labelId)
        // An unknown id yields data with id 0, an empty name and no files.
        if (label == null) {
            FileLogger.errorWithTag(TAG, "queryLabelCardData no label")
            return LabelCardData(labelId = 0L, labelName = "", fileCount = 0, fileList = listOf<BaseFileBean>())
        }
        // Prefers the stored entity id and falls back to the requested id when it is null.
        val realLabelId = label.entityId ?: labelId
        val labelName = label.labelName ?: ""
        val fileLabelMappings = FileLabelMappingDBHelper.getFileListByLabelId(realLabelId)
        if (fileLabelMappings.isNullOrEmpty()) {
            FileLogger.errorWithTag(TAG, "queryLabelCardData label $realLabelId files is empty")
            return LabelCardData(labelId = realLabelId, labelName = labelName, fileCount = 0, fileList = listOf<BaseFileBean>())
        }

        // With 10 mapped files the count is 10 and the first 4 become the preview; with 2 files,
        // both are used.
        val totalCount = fileLabelMappings.size
        val safeEnd = min(totalCount, 4)
        val files = fileLabelMappings.subList(0, safeEnd).mapTo(ArrayList()) { labelMapping ->
            BaseFileBean().apply {
                val pathFileWrapper = PathFileWrapper(labelMapping.filePath)
                displayName = pathFileWrapper.displayName
                size = pathFileWrapper.size
                dateModified = pathFileWrapper.dateModified
                localType = pathFileWrapper.localType
                path = pathFileWrapper.path
                extra = labelMapping.duration
            }
        }
        // Sort type and order come from the label sort preferences, plus the type stored under
        // "browser_last"; only the up to four preview files are sorted.
        val sortType = SortPrefs.getSortType(MyApplication.getAppContext(), SortRecordModeFactory.getLabelSortKey())
        val sortOrder = SortPrefs.getSortOrder(SortRecordModeFactory.getLabelSortKey())
        val browserSortType = SortPrefs.getSortType(MyApplication.getAppContext(), "browser_last")
        SortHelper.sortFilesWithHeaders(files, sortType, browserSortType, false, sortOrder)
        return LabelCardData(labelId = realLabelId, labelName = labelName, fileCount = totalCount, fileList = files)
    }

    fun saveLabelCardMapping() {
        // A null selection counts as 0, meaning no label.
        val newLabelId = selectedLabelId.value ?: 0L
        // For example, saved 5 and selected 5 means nothing is written.
        if (savedLabelId == newLabelId) {
            FileLogger.errorWithTag(TAG, "saveLabelCardMapping 标签无修改")
            return
        }
        // Choosing no label removes the card's link to the previously saved label instead of
        // switching.
        if (newLabelId == 0L) {
            FileLogger.errorWithTag(TAG, "saveLabelCardMapping 选择无标签，删除关联 $cardWidgetCode -> $savedLabelId")
            labelRepository.deleteCardLabel(cardWidgetCode,savedLabelId)
            return
        }
        labelRepository.switchLabel(cardWidgetCode,newLabelId)
    }

    fun selectLabel(id: Long) {
        FileLogger.debugWithTag(TAG, "selectLabel -> id = $id ; labelId = ${selectedLabelId.value}")
        // Reselecting the current id does not reload. Because the value is set directly, the call
        // must come from the main thread.
        if (selectedLabelId.value != id) {
            selectedLabelId.value = id
            loadLabelCardData(id)
        } else {
            FileLogger.errorWithTag(TAG, "selectLabel 标签无修改")
        }
    }

    /**
     * 创建标签卡更新，获取 cardWidgetCode
     */
    fun setCardWidgetCode(cardType: Int, cardId: Int, hostId: Int) {
        // For example, type 3, id 7 and host -1 give "3&7&-1".
        cardWidgetCode = "${cardType}&${cardId}&${hostId}"
        isWidgetCodeSet = false
        savedLabelId = queryLabelIdByCode(cardWidgetCode)
        FileLogger.errorWithTag(TAG, "setCardWidgetCode card:$cardWidgetCode label:$savedLabelId")
        // Set synchronously so observers see the saved label right away; the load below may later
        // replace it with the id the query returns.
        selectedLabelId.value = savedLabelId
        loadLabelCardData(savedLabelId)
    }

    fun setWidgetCode(code: String) {
        this.cardWidgetCode = code
        isWidgetCodeSet = true
        // The caller's code is used unchanged to look up the bound label, unlike the composed code
        // above.
        savedLabelId = queryLabelIdByCode(code)
        FileLogger.errorWithTag(TAG, "setWidgetCode card:$cardWidgetCode label:$savedLabelId")
        selectedLabelId.value = savedLabelId
        loadLabelCardData(savedLabelId)
    }
}
