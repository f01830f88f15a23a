/*
 * Loads every non-empty, non-directory file from the MediaStore external files table on the IO
 * dispatcher and publishes it, newest first, as a ConfigEntry list in allFiles. filterFiles then
 * narrows that cached list to a chosen set of IDs and publishes the result in filteredFiles. clear
 * resets both. filterFiles reads allFiles.value, so it only sees data after the posted load has
 * been delivered; before that, it yields an empty list.
 */
package filepanel

import android.content.Context
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.entry.ConfigEntry
import java.io.File

class AddFilePanelViewModel : BaseViewModel() {

    companion object {
        private const val EXTERNAL_STORAGE_PATH = "external"
        private const val TAG = "AddFilePanelViewModel"
    }

    /**
     * Filled from the background query with postValue; null until the first load is delivered or
     * after clear.
     */
    val allFiles = MutableLiveData<List<ConfigEntry>>()
    val filteredFiles = MutableLiveData<List<ConfigEntry>>()

    fun loadAllFiles(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            FileLogger.debugWithTag(TAG, "loadAllFiles query start")
            val projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                FileColumns.DATA,
                FileColumns.DISPLAY_NAME,
                FileColumns.MIME_TYPE,
                FileColumns.SIZE,
                FileColumns.DATE_MODIFIED,
                "format",
            )

            // SIZE > 0 drops empty rows. The LIKE pattern drops any path with a component starting
            // with a dot, so /sdcard/.cache/a.jpg is excluded unless hidden files are shown.
            val selection = StringBuilder().apply {
                append("${FileColumns.SIZE} > 0")
                if (!FileVisibility.instance.isShowHiddenFiles) {
                    append(" AND ${FileColumns.DATA} NOT LIKE '%/.%'")
                }
            }.toString()

            // Sorted by modification time, descending. A null cursor skips the loop and posts an
            // empty list.
            val cursor = context.contentResolver.query(
                MediaStore.Files.getContentUri(EXTERNAL_STORAGE_PATH),
                projection, selection, null,
                "${FileColumns.DATE_MODIFIED} DESC"
            )
            FileLogger.debugWithTag(TAG, "loadAllFiles count=${cursor?.count}")
            val fileList = mutableListOf<ConfigEntry>()
            cursor?.use {
                while (it.moveToNext()) {
                    // The row _ID is read here and stored in timestamp; filterFiles matches on
                    // that value.
                    val timestamp = it.getString(it.getColumnIndexOrThrow(FileColumns._ID))
                    val path = it.getString(it.getColumnIndexOrThrow(FileColumns.DATA))
                    val displayName = it.getString(it.getColumnIndexOrThrow(FileColumns.DISPLAY_NAME))
                    val size = it.getLong(it.getColumnIndexOrThrow(FileColumns.SIZE))
                    val dateModified = it.getLong(it.getColumnIndexOrThrow(FileColumns.DATE_MODIFIED))
                    val fileEntry = ConfigEntry().apply {
                        this.timestamp = timestamp.toLong()
                        this.size = size
                        this.path = path
                    }
                    // The getInt(6) below depends on "format" staying at index 6 of the
                    // projection. When format is null, the directory check falls back to the file
                    // system.
                    val format = it.isNull(it.getColumnIndexOrThrow("format"))
                    if (format) {
                        FileLogger.debugWithTag(TAG, "createData format is null")
                        if (File(path).isDirectory) {
                            continue
                        }
                    } else if (it.getInt(6) == 12289) {
                        // 12289 (0x3001) is the MTP association format, i.e. a directory
                        continue
                    }
                    fileEntry.apply {
                        // An extension FileTypeHelper does not recognise gives null, and the type
                        // defaults to 1.
                        localType = FileTypeHelper.getLocalType(FileTypeUtils.getFileExtension(path)) ?: 1
                        mimeType = FileTypeHelper.getMimeTypeForLocalType(localType)
                        this.displayName = displayName
                        // MediaStore stores DATE_MODIFIED in seconds, so 1700000000 becomes
                        // 1700000000000 ms.
                        this.dateModified = dateModified*1000
                    }
                    fileList.add(fileEntry)
                }
            }
            FileLogger.debugWithTag(TAG, "loadAllFiles postValue ${fileList.size}")
            allFiles.postValue(fileList)
        }
    }

    /**
     * Uses setValue, so it must run on the main thread.
     */
    fun clear() {
        allFiles.value = null
        filteredFiles.value = null
    }

    /**
     * Keeps allFiles order. For example, {5, 9} keeps entries whose timestamp is 5 or 9. With no
     * loaded list, it posts an empty list. It uses setValue, so it must run on the main thread.
     */
    fun filterFiles(listFileID: Set<Long>) {
        filteredFiles.setValue(allFiles.value?.filter { listFileID.contains(it.timestamp) }.orEmpty().toList())
    }

}
