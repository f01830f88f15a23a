/*
 * Drives a screen that assigns labels to a set of selected files, reading and writing label and
 * file-to-label mapping rows through the database helpers. initFileLabels loads the labels the
 * files already share, recommended labels and all labels, stores the shared names in
 * currentLabels, and posts a LabelState on selectionState. loadLabelsForPath and
 * loadAllLabelsState only replace otherLabels in a LabelState that already exists.
 * attachLabelsToFiles compares the chosen names with currentLabels, checks them, then writes rows
 * on the IO dispatcher. Progress goes out as STATE_* codes on loadState, and usage events are sent
 * along the way.
 */
package com.oplus.labelmanager

import android.database.sqlite.SQLiteException
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.db.entity.FileLabelEntity
import app.db.entity.FileLabelMappingEntity
import app.recommend.LabelRecommender
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.MediaDurationUtil
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.utils.TrackingUtils
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddLabelViewModel : BaseSelectionViewModel() {
    /**
     * Set only by initFileLabels, and only while it is empty, so later calls keep the first list
     * of files.
     */
    var fileItems: List<BaseFileBean> = ArrayList()
        private set
    /**
     * Names of labels common to all fileItems at load time; attachLabelsToFiles works out what was
     * added and removed against this list.
     */
    val currentLabels: MutableList<String> = ArrayList()
    /**
     * Carries the STATE_* codes and is always posted, since updates come from background threads.
     */
    val loadState = MutableLiveData<Int>()
    private val fileLabelStore = LabelRecommender()

    companion object {
        private const val TAG = "AddLabelViewModel"
        private const val STATE_LOADING = 1
        private const val STATE_DONE = 2
        private const val STATE_LABEL_COUNT_LIMIT = 3
        private const val STATE_NAME_TOO_LONG = 4
        private const val STATE_INVALID_NAME = 5
        private const val STATE_DB_ERROR = 6
        // Caps the total number of labels after new ones are added: 998 existing plus 3 new gives
        // 1001, which is rejected.
        private const val MAX_LABEL_COUNT = 1000
        // A name must fit both this character limit and the byte limit below; 32 characters of
        // 3-byte UTF-8 text is 96 bytes, so it passes both.
        private const val LABEL_MAX_NAME_LENGTH = 32
        private const val LABEL_MAX_NAME_LENGTH_BYTES = 164
    }

    /**
     * inputLabels are the labels already on the files and become the FileListModel item list;
     * otherLabels is mutable so that search results can replace it in place.
     */
    class LabelState(
        val inputLabels: List<LabelItem>,
        val recommendedLabels: List<LabelItem>,
        var otherLabels: List<LabelItem>,
        stateModel: InitStateModel = InitStateModel(MutableLiveData<Any>(1)),
        selectedList: ArrayList<Int> = ArrayList<Int>(),
        keyMap: HashMap<String, Any> = HashMap<String, Any>()
    ) : FileListModel(inputLabels, stateModel, selectedList, keyMap) {
        /**
         * True only on the state built by publishState; the in-place updates reset it to false.
         */
        var loaded = false
    }

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return SelectionTracker.LAYOUT_TYPE.GRID
    }

    override fun getRealFileSize(): Int = 0

    /**
     * Sends one event per file, each with that file's category code and the total number of chosen
     * names.
     */
    fun reportLabelTypeCounts(fileItems: List<BaseFileBean>, labelNames: List<String>) {
        fileItems.forEach { fileBean ->
            val categoryCode = TrackingUtils.getCategoryCode(fileBean.localType)
            val map = hashMapOf(
                "label_file_type" to categoryCode,
                "label_file_labels_count" to labelNames.size.toString()
            )
            TrackingUtils.reportMapEvent(MyApplication.appContext, "label_file_type_count", map)
        }
    }

    fun reportCancelLabel(isCancelByTap: Boolean) {
        // A cancel by tap is reported as "2" and any other cancel as "1".
        val resultType = if (isCancelByTap) "2" else "1"
        val map = hashMapOf(
            "label_cancel_file" to resultType,
        )
        TrackingUtils.reportMapEvent(MyApplication.appContext, "label_cancel_file", map)
    }

    /**
     * Removes all label mappings of the given files.
     */
    fun prepareFileLabels(fileList: List<BaseFileBean>, isCancelByTap: Boolean) {
        // Loading is posted at once and done only after the IO deletion; the cancel event is sent
        // straight away, without waiting. Files with a null path are dropped by mapNotNull.
        loadState.postValue(STATE_LOADING)
        launchSafe {
            withContext(Dispatchers.IO) {
                val filePaths = fileList.mapNotNull { it.path }
                FileLabelMappingDBHelper.removeMappingFileByPaths(filePaths)
            }
            loadState.postValue(STATE_DONE)
        }
        reportCancelLabel(isCancelByTap)
    }

    /**
     * Bumps the count and time on the entity in memory, then saves it; a SQLiteException is logged
     * and swallowed, so the caller's loop carries on.
     */
    private fun incrementLabelUseCount(item: FileLabelEntity) {
        item.useTimes = item.useTimes + 1
        item.lastUsedAt = System.currentTimeMillis()
        try {
            FileLabelDbHelper.updateLabel(item)
        } catch (e: SQLiteException) {
            FileLogger.e(
                TAG, "increaseFileLabelUseCountByOneAndUpdateLastUsedTime :$e"
            )
        }
    }

    /**
     * Deletes the mapping between this label and each file, using an empty path when the file has
     * none; a null item, meaning no label was found by that name, does nothing.
     */
    private fun bindLabel(item: FileLabelEntity?, fileItems: List<BaseFileBean>) {
        if (item == null) {
            return
        }
        val labelId = item.entityId
        fileItems.forEach { fileInfo ->
            val path = fileInfo.path ?: ""
            FileLabelMappingDBHelper.removeMappingByIdAndPath(labelId, path)
        }
    }

    /**
     * Inserts a new label and attach it to the file
     */
    fun createLabelForFiles(labelName: String, filePaths: List<BaseFileBean>) {
        // The mappings use the id returned by the insert, and every file's mapping is written in a
        // single call at the end.
        val newLabel = FileLabelEntity(0L, labelName, 0, 1, 0L, System.currentTimeMillis())
        // If the insert returns null, no mappings are written.
        val labelId = FileLabelDbHelper.insertLabel(newLabel) ?: return
        val mapping = ArrayList<FileLabelMappingEntity>()
        filePaths.forEach { fileInfo ->
            mapping.add(
                FileLabelMappingEntity(
                    id = 0L,
                    labelId = labelId,
                    filePath = fileInfo.path ?: "",
                    localType = fileInfo.localType,
                    mimeType = fileInfo.mimeType ?: "",
                    timestamp = System.currentTimeMillis(),
                    duration = MediaDurationUtil.getDuration(fileInfo)
                )
            )
        }
        FileLabelMappingDBHelper.insertFileLabelMappingEntities(mapping)
    }

    /**
     * Attach existing label to selected files
     */
    private fun saveFileLabels(filePaths: List<BaseFileBean>, labelInfo: FileLabelEntity) {
        val mapping = ArrayList<FileLabelMappingEntity>()
        filePaths.forEach { fileInfo ->
            val data = FileLabelMappingEntity(
                id = 0L,
                labelId = labelInfo.entityId,
                filePath = fileInfo.path ?: "",
                localType = fileInfo.localType,
                mimeType = fileInfo.mimeType ?: "",
                timestamp = System.currentTimeMillis(),
                duration = MediaDurationUtil.getDuration(fileInfo)
            )
            //only insert mappings that do not exist yet
            val clipData =
                FileLabelMappingDBHelper.getFileByLabelIdAndPath(data.labelId, data.filePath)
            // Skips a label and path pair that already has a mapping, so attaching a label twice
            // adds no duplicate row; this costs one lookup per file.
            if (clipData == null) {
                mapping.add(data)
            }
        }
        FileLabelMappingDBHelper.insertFileLabelMappingEntities(mapping)
    }

    /**
     * Compares without regard to order: ["a","b"] against ["b","a"] gives false. It checks size
     * first, then membership, so current ["a","b"] against new ["a","a"] also gives false.
     */
    private fun isDifferent(currentLabels: List<String>, newLabels: List<String>): Boolean {
        if (currentLabels.size != newLabels.size) return true
        for (label in newLabels) {
            if (!currentLabels.contains(label)) return true
        }
        return false
    }

    /**
     * Binds the selected label names to the given files.
     * Handles both new and existing labels, and updates mappings accordingly.
     */
    fun attachLabelsToFiles(labelNames: List<String>, filePaths: List<BaseFileBean>) {
        FileLogger.d(TAG, "mappingFileToLabel labelNames $labelNames filePaths $filePaths")
        // The whole flow runs on IO, and every early return posts a final state, so observers
        // never stay on loading.
        viewModelScope.launch(Dispatchers.IO) {
            loadState.postValue(STATE_LOADING)
            // If the set of names is unchanged, DONE is posted and the database is not touched.
            if (!isDifferent(currentLabels, labelNames)) {
                loadState.postValue(STATE_DONE)
                return@launch
            }
            // Sends the AI-choice event when the recommender reports that the chosen names include
            // one of its labels.
            if (fileLabelStore.hasLabelName(labelNames)) {
                TrackingUtils.reportSimpleEvent(
                    MyApplication.appContext,
                    "label_choose_ai"
                )
            }

            // Splits the names into removed (in currentLabels but not chosen), new (no row with
            // that name) and existing (a row was found, so it will be attached and counted).
            val removeLabel = ArrayList<String>()
            val newLabels = ArrayList<String>()
            val updateLabels = ArrayList<FileLabelEntity>()
            //from currentLabels, find out removed labels
            currentLabels.forEach {
                if (!labelNames.contains(it)) {
                    removeLabel.add(it)
                }
            }
            //from labelNames, find out new and updated labels
            labelNames.forEach { itLabelName ->
                val clipData = FileLabelDbHelper.getLabelByName(itLabelName)
                if (clipData == null) {
                    newLabels.add(itLabelName)
                } else {
                    updateLabels.add(clipData)
                }
            }
            //check if label number max
            val currentLabelCount = FileLabelDbHelper.getAllLabels().size
            // Only the new names count toward the limit; existing labels that are re-attached add
            // nothing.
            if (currentLabelCount + newLabels.size > MAX_LABEL_COUNT) {
                FileLogger.w(
                    TAG,
                    "currentLabelCount = $currentLabelCount, newLabels.size = ${newLabels.size}, " +
                            "will reach max value, can not be saved"
                )
                loadState.postValue(STATE_LABEL_COUNT_LIMIT)
                return@launch
            }
            //check new label
            newLabels.forEach {
                //check if label name is legal or not.
                val nameLength = it.length
                // The UTF-8 byte count is checked because a name under 32 characters can still be
                // long in bytes.
                val nameByteLength = it.toByteArray(Charsets.UTF_8).size
                val isTooLongCharacter = nameLength > LABEL_MAX_NAME_LENGTH
                val isTooLongBytes = nameByteLength > LABEL_MAX_NAME_LENGTH_BYTES
                // Every new name is checked before any write, so the first bad name stops the
                // whole save and nothing is stored.
                if (isTooLongCharacter || isTooLongBytes) {
                    FileLogger.w(TAG, "$it reach max length, can not be saved")
                    loadState.postValue(STATE_NAME_TOO_LONG)
                    return@launch
                } else if (TextPatterns.containsIllegalFileNameChars(it) || isInvalidLabelName(it)) {
                    //check if label name contain invalid symbol
                    FileLogger.w(TAG, "$it has invalid symbol, can not be saved")
                    loadState.postValue(STATE_INVALID_NAME)
                    return@launch
                }
            }

            // Writes happen in this order: create new labels with their mappings, attach existing
            // labels and bump their use, then remove unchosen labels. A SQLiteException from any
            // step posts STATE_DB_ERROR.
            try {
                newLabels.forEach {
                    createLabelForFiles(it, filePaths)
                }
                updateLabels.forEach {
                    saveFileLabels(filePaths, it)
                    incrementLabelUseCount(it)
                }
                removeLabel.forEach {
                    // The label is looked up again by name because only names are kept in
                    // currentLabels.
                    val item = FileLabelDbHelper.getLabelByName(it)
                    bindLabel(item, filePaths)
                }
                //report label is added successfully
                reportLabelTypeCounts(filePaths, labelNames)
                loadState.postValue(STATE_DONE)
            } catch (e: SQLiteException) {
                FileLogger.e(TAG, "mappingFileToLabel:$e")
                loadState.postValue(STATE_DB_ERROR)
            }
        }
    }

    /**
     * Initializes label data for the given files.
     * Loads directly bound labels, recommended labels and all labels.
     */
    fun initFileLabels(fileList: List<BaseFileBean>) {
        //init for the labels of the first selected file
        if (fileItems.isEmpty()) {
            // Only the first call sets fileItems; later calls keep the earlier selection.
            fileItems = fileList
        }
        val thisModel = this
        viewModelScope.launch(Dispatchers.IO) {
            // The shared labels are looked up by the paths in fileItems, while the recommendations
            // below use the fileList argument.
            val filePaths = fileItems.map { it.path ?: "" }
            val loadedLabels = ArrayList<FileLabelEntity>()
            val recommendedLabels = ArrayList<FileLabelEntity>()
            val allLabels = ArrayList<FileLabelEntity>()
            // If a SQLiteException occurs, the lists keep whatever was loaded before it, and a
            // state is still published with them.
            try {
                loadedLabels.addAll(
                    FileLabelMappingDBHelper.getCommonFileLabelsByPaths(filePaths) ?: ArrayList()
                )
                recommendedLabels.addAll(thisModel.fileLabelStore.getTopRecommendLabels(fileList))
                allLabels.addAll(FileLabelDbHelper.getAllLabels())
            } catch (e: SQLiteException) {
                FileLogger.e(TAG, "initData $e")
            }

            //all the file already added labels(by label name)
            currentLabels.clear()
            currentLabels.addAll(loadedLabels.map { it.labelName })
            publishState(loadedLabels, recommendedLabels, allLabels)
        }
    }

    /**
     * Loads all labels matched by name and updates state.
     */
    fun loadLabelsForPath(s: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // If no LabelState exists yet, nothing changes, and postCurrentState posts nothing
            // either.
            var labelState = selectionState.value as? LabelState
            labelState?.apply {
                otherLabels = toLabelItems(FileLabelDbHelper.getLabelsByNameFuzzy(s))
                loaded = false
            }
            postCurrentState()
        }
    }

    /**
     * Loads all available labels and updates state.
     */
    fun loadAllLabelsState() {
        viewModelScope.launch(Dispatchers.IO) {
            var labelState = selectionState.value as? LabelState
            labelState?.apply {
                otherLabels = toLabelItems(FileLabelDbHelper.getAllLabels())
                loaded = false
            }
            postCurrentState()
        }
    }

    /**
     * Posts the same object again so that observers see changes made to it in place.
     */
    fun postCurrentState() {
        val state = selectionState.value as? LabelState
        state?.let {
            selectionState.postValue(it)
        }
    }

    private fun publishState(
        loadedLabels: List<FileLabelEntity>,
        recommendLabels: List<FileLabelEntity>,
        allLabels: List<FileLabelEntity>
    ) {
        val state =
            LabelState(
                toLabelItems(loadedLabels), toLabelItems(recommendLabels), toLabelItems(allLabels)
            )
        state.loaded = true
        selectionState.postValue(state)
    }

    /**
     * A null list gives an empty list, with one LabelItem per entity in the same order.
     */
    private fun toLabelItems(labels: List<FileLabelEntity>?): List<LabelItem> {
        val items = ArrayList<LabelItem>()
        labels?.let {
            for (label in it) {
                val item = LabelItem(label)
                items.add(item)
            }
        }
        return items
    }

    /**
     * Rejects "." and "..", and any name containing \ / * : ? < > | or a double quote anywhere:
     * "a/b" is invalid, "notes" is valid.
     */
    private fun isInvalidLabelName(labelName: String): Boolean {
        if (labelName == "." || labelName == "..") return true
        return Pattern.compile(".*[\\\\/*:?<>|\"]+?.*").matcher(labelName).matches()
    }

    override fun reloadData() {
    }
}
