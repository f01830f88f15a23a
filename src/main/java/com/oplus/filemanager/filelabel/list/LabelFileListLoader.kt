/*
 * Loads the files tied to one label on a background thread and returns them sorted, along with a
 * lookup map. mFromMappingFile chooses where the mapping entries come from: a JSON file in the
 * app's files directory, or the label mapping database. Entries whose path is hidden or missing on
 * disk are dropped, and optional type filtering narrows the rest. Each remaining item is marked as
 * labelled, keyed by the hash of its lower-cased path, and sorted by the stored preferences.
 * Loading is forced on start and cancelled on stop and reset.
 */
package com.oplus.filemanager.filelabel.list

import android.content.Context
import app.category2.FileListHelper
import com.velvatra.common.MyApplication
import app.base.AsyncCursorLoader
import app.base.BaseFileBean
import app.base.PathLoadResult
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.LazyResolver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import data.PathFileWrapper
import app.db.entity.FileLabelMappingEntity
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class LabelFileListLoader(
    context: Context,
    labelId: Long,
    private var mFromMappingFile: Boolean,
    private var mFilterEnabled: Boolean,
    private var mMimeTypes: Array<String>?
) : AsyncCursorLoader(context) {

    private var mLabelId: Long = labelId
    private var mShowHidden = false

    class FilterMappingTypeToken : TypeToken<List<FileLabelMappingEntity>>()

    /**
     * Sort type and order come from the picker key when filtering and from the label key
     * otherwise, plus the browser's last sort type; the injected FileListHelper applies them to
     * src. Without a helper the list comes back unchanged. The cast holds because loadInBackground
     * passes an ArrayList.
     */
    private fun processLabelResults(src: List<BaseFileBean>): ArrayList<BaseFileBean> {
        val sortType = SortPrefs.getSortType(
            MyApplication.context,
            if (mFilterEnabled) SortRecordModeFactory.getPickerLabelSortKey() else SortRecordModeFactory.getLabelSortKey()
        )
        val sortOrder = SortPrefs.getSortOrder(
            if (mFilterEnabled) SortRecordModeFactory.getPickerLabelSortKey() else SortRecordModeFactory.getLabelSortKey()
        )
        val sortTypeBrowser = SortPrefs.getSortType(MyApplication.context, "browser_last")
        val fileListHelper: FileListHelper? = LazyResolver.injectFactory<FileListHelper>()
        fileListHelper?.applySelection(
            src,
            sortType,
            sortTypeBrowser,
            mShowHidden,
            sortOrder
        )
        return src as ArrayList<BaseFileBean>
    }

    @Throws(IOException::class)
    override fun loadInBackground(): PathLoadResult {
        val targetFiles = ArrayList<BaseFileBean>()
        val hashPosMap = HashMap<Any, Any?>()
        val mappingEntities: List<FileLabelMappingEntity>? = if (mFromMappingFile) {
            // 读取文件并解析
            val file = File(MyApplication.context.filesDir, "label_filter_mapping_content")
            // readText throws when the file is absent or unreadable, and that exception propagates
            // out of loadInBackground.
            val json = file.readText()
            Gson().fromJson(json, FilterMappingTypeToken().type)
        } else {
            // 通过 DB 获取映射列表
            FileLabelMappingDBHelper.getFileListByLabelId(mLabelId)
        }
        mappingEntities?.forEach {
            val uniqueId = it.filePath
            // A skipped entry does not stop the loop; return@forEach moves on to the next one.
            if (!FileVisibility.isVisiblePath(uniqueId) || !File(uniqueId).exists()) {
                FileLogger.debugWithTag(
                    "LabelListLoader",
                    "loadInBackground ignore label"
                )
                return@forEach
            }
            val item: BaseFileBean = PathFileWrapper(uniqueId).apply {
                extra = it.duration
            }
            var shouldAdd = true
            if (mFilterEnabled) {
                shouldAdd = FileTypeUtils.matchesSelectedTypes(item, mMimeTypes, listOf("*/*"))
                for (type in FileTypeUtils.getFileTypes()) {
                    if (item.path?.contains(type) == true) {
                        shouldAdd = false
                    }
                }
            }
            if (shouldAdd) {
                targetFiles.add(item)
            }
        }

        targetFiles.forEach {
            it.hasLabel = true
            // Items whose lower-cased paths are equal share a key, so the later one replaces the
            // earlier one in hashPosMap; items without a path get no entry.
            val key = getItemKey(it)
            if (key != null) {
                hashPosMap[key] = it
            }
        }

        val allData = processLabelResults(targetFiles)
        FileLogger.debugWithTag(
            "LabelListLoader",
            "loadInBackground  sortItems.size：${allData.size}"
        )

        return PathLoadResult(allData, hashPosMap)
    }

    fun setLabelId(id: Long) {
        mLabelId = id
    }

    fun getItemKey(item: BaseFileBean): Int? {
        val path = item.path
        return if (path.isNullOrEmpty()) {
            null
        } else {
            // Lower-casing uses the default locale, so "/a/B.txt" and "/a/b.txt" both hash as
            // "/a/b.txt" and get the same key.
            path.lowercase(Locale.getDefault()).hashCode()
        }
    }

    override fun onReset() {
        super.onReset()
        // 停止加载
        onStopLoading()
    }

    /**
     * Every start forces a fresh load, whatever result is already held.
     */
    override fun onStartLoading() {
        forceLoad()
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    companion object

}
