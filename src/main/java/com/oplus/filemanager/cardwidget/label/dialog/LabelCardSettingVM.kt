/*
 * Holds the label-card settings state: which card is being configured, which label it shows, and
 * that label's display data. An entry method records the card code, reads the label cached for it,
 * and loads the card data in the background. Results reach observers through live data, and
 * selectLabel then saveLabelMapping change and persist the choice. Label and file data come from
 * the repositories; card-to-label mappings come from LabelCardWidgetCodeUtils.
 */
package com.oplus.filemanager.cardwidget.label.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import app.base.BaseViewModel
import com.velvatra.common.sort.FileSortHelper
import com.velvatra.common.sort.SortConfig
import com.velvatra.common.sort.SortUtils
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.cardwidget.label.LabelCardWidgetCodeUtils
import gb.LabelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import l3.LocalFileBean
import qa.FileLabelRepository
import qa.LabelRepository
import v8.LabelCardData
import v8.LabelItem

class LabelCardSettingVM : BaseViewModel() {
    /**
     * Label id cached for the card when it was set up; saveLabelMapping compares against it to
     * decide whether anything changed.
     */
    private var originLabelId: Long = 0 // 桌面卡片当前标签
    private var widgetMode: Boolean = false // 桌面卡片模式
    private var widgetCode: String = "" // 桌面卡片编号
    private val widgetCodeUtils = LabelCardWidgetCodeUtils.getInstanceHolder()

    val labelIdLiveData = MutableLiveData<Long>()
    val labelNameLiveData = MutableLiveData<String>()
    /**
     * Holds the label's total file count and the capped, sorted list for display, so the count can
     * exceed the list size.
     */
    val labelCardDataLiveData = MutableLiveData<Pair<Int, List<BaseFileBean>>>() // 文件数量 - 文件列表

    val allLabelsLiveData = MutableLiveData<List<LabelItem>>()

    val statusLiveData = MutableLiveData<Boolean>()

    val isWidgetMode: Boolean
        get() {
            return widgetMode
        }

    /**
     * Builds the card code from the three ids joined by '&', e.g. 12, 4, 2 gives "12&4&2", and
     * stays in non-widget mode. The label id is published synchronously, so it must be called on
     * the main thread; the background load may later replace it with a fallback id.
     */
    fun setCardWidgetCodeFromIds(appWidgetId: Int, spanX: Int, spanY: Int) {
        widgetCode = "$appWidgetId&$spanX&$spanY"
        widgetMode = false
        originLabelId = queryLabelIdByCode(widgetCode)
        Logger.d(TAG, "setCardWidgetCode card:$widgetCode label:$originLabelId")
        labelIdLiveData.value = originLabelId
        loadLabelCardData(originLabelId)
    }

    /**
     * Same flow as setCardWidgetCodeFromIds, but takes a ready-made code and turns widget mode on.
     */
    fun setWidgetCode(cardWidgetCode: String) {
        widgetCode = cardWidgetCode // 桌面卡片编号
        widgetMode = true
        originLabelId = queryLabelIdByCode(cardWidgetCode)
        Logger.d(TAG, "setWidgetCode card:$widgetCode label:$originLabelId")
        labelIdLiveData.value = originLabelId
        loadLabelCardData(originLabelId)
    }

    /**
     * Returns 0 when the code has no cached entry, which the rest of the class treats as no label.
     */
    fun queryLabelIdByCode(cardWidgetCode: String): Long {
        return widgetCodeUtils.getCacheByWidgetCode(cardWidgetCode)?.labelId ?: 0L
    }

    fun getAllLabels(): List<LabelItem> {
        return LabelRepository.queryAllLabels().map {
            LabelItem(it.id, it.name)
        }
    }

    /**
     * Returns the first label in repository order, or null when no labels exist.
     */
    fun getDefaultLabel(): LabelEntity? {
        val allLabels = LabelRepository.queryAllLabels()
        if (allLabels.isEmpty()) return null
        return allLabels[0] // 默认用第一个标签
    }

    /**
     * Queries on the IO dispatcher and uses postValue, since setValue may only be called on the
     * main thread.
     */
    fun loadAllLabels() {
        viewModelScope.launch(Dispatchers.IO) {
            allLabelsLiveData.postValue(getAllLabels())
        }
    }

    /**
     * Posts the id from the built data rather than the requested one, so observers see the
     * fallback label's id, or 0, when the requested label is gone.
     */
    fun loadLabelCardData(labelId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val data = buildLabelCardData(labelId)
            labelIdLiveData.postValue(data.id)
            labelNameLiveData.postValue(data.name)
            val fileList = data.fileList ?: emptyList()
            labelCardDataLiveData.postValue(Pair(data.fileListSize, fileList))
        }
    }

    fun selectLabel(labelId: Long) {
        // Reloads only when the id differs from the current live value; a null current value
        // counts as different. Sets the value directly, so it must be called on the main thread.
        if (labelIdLiveData.value?.equals(labelId) != true) {
            labelIdLiveData.value = labelId
            loadLabelCardData(labelId)
        } else {
            Logger.d(TAG, "selectLabel 标签无修改")
        }
    }

    /**
     * 根据标签ID查询标签数据，失败回退默认标签
     * @param labelId 想要查询的标签ID，0表示无标签
     */
    fun buildLabelCardData(labelId: Long): LabelCardData {
        // Falls back first to the first label, then to an empty result with id 0 and an empty
        // name. With a label, the count is all of its files while the list is capped; for example,
        // 10 files give fileListSize 10 and four beans. The cap is applied before sorting, so only
        // those four are ordered.
        var label = LabelRepository.queryLabelById(labelId)
        if (label == null) {
            Logger.d(TAG, "queryLabelCardData label $labelId is delete, use default label")
            label = getDefaultLabel()
        }
        if (label == null) {
            Logger.d(TAG, "queryLabelCardData no label")
            return LabelCardData(
                id = 0L,
                name = "",
                fileListSize = 0,
                fileList = emptyList()
            )
        }
        val id = label.id
        val name = label.name ?: ""
        val labelFiles = FileLabelRepository.queryFilesByLabelId(id) // 标签内文件
        if (labelFiles.isNullOrEmpty()) {
            Logger.d(TAG, "queryLabelCardData label $id files is empty")
            return LabelCardData(
                id = id,
                name = name,
                fileListSize = 0,
                fileList = emptyList()
            )
        }
        val labelFilesSize = labelFiles.size // 标签内全部文件数量
        val files = labelFiles.subList(0, MAX_DISPLAY_COUNT.coerceAtMost(labelFiles.size))
        val baseMixedFiles = ArrayList<BaseFileBean>(files.size)
        files.forEach {
            // Copies display fields from the file on disk but keeps the timestamp stored with the
            // label link.
            val fileBean = BaseFileBean()
            val localFileBean = LocalFileBean(it.filePath)
            fileBean.displayName = localFileBean.displayName
            fileBean.size = localFileBean.size
            fileBean.dateModified = localFileBean.dateModified
            fileBean.localType = localFileBean.localType
            fileBean.data = localFileBean.data
            fileBean.timestamp = it.timestamp
            baseMixedFiles.add(fileBean)
        }
        // 排序
        val mCurrentSortType = SortUtils.getSortType(AppContext.getAppContext(), SortConfig.getLabelSortKey())
        // Sort type and mode come from the label sort key; a second sort type, read under the
        // fixed key "browser_last", is passed alongside.
        val mSortMode = SortUtils.getSortMode(SortConfig.getLabelSortKey())
        val mLabelSort = SortUtils.getSortType(AppContext.getAppContext(), "browser_last")
        FileSortHelper.sortFiles(baseMixedFiles, mCurrentSortType, mLabelSort, false, mSortMode)
        return LabelCardData(
            id = id,
            name = name,
            fileListSize = labelFilesSize,
            fileList = baseMixedFiles
        )
    }

    /**
     * Does nothing when the live id equals the origin id. When the id is empty, it deletes the
     * card's mapping to the origin label; otherwise it switches the card to the new label.
     * originLabelId is not updated afterward.
     */
    fun saveLabelMapping() {
        val labelId = labelIdLiveData.value ?: 0L
        if (originLabelId == labelId) {
            Logger.d(TAG, "saveLabelCardMapping 标签无修改")
            return
        }
        if (isEmptyLabelId(labelId)) {
            Logger.d(TAG, "saveLabelCardMapping 选择无标签，删除关联 $widgetCode -> $originLabelId")
            widgetCodeUtils.deleteCardLabel(widgetCode, originLabelId)
        } else {
            widgetCodeUtils.switchLabel(widgetCode, labelId)
        }
    }

    companion object {
        private const val TAG = "LabelCardSettingVM"

        // 卡片最多展示的文件数
        private const val MAX_DISPLAY_COUNT = 4

        /**
         * Treats both null and 0 as no label.
         */
        fun isEmptyLabelId(labelId: Long?): Boolean {
            return labelId == null || labelId == 0L
        }
    }
}
