/*
 * Adds one to a label's stored view count on the IO dispatcher inside launchSafe. It looks the
 * label up by name, increments viewTimes, and writes the label back; an SQLiteException is logged
 * rather than thrown.
 */
package com.oplus.filemanager.filelabel.list

import android.database.sqlite.SQLiteException
import app.base.BaseViewModel
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.provider.FileLabelDbHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LabelFileListViewModel : BaseViewModel() {
    /**
     * increase the label view count by 1 times
     * @param fileLabelName The label file name
     */
    fun increaseViewCount(fileLabelName: String?) {
        launchSafe {
            withContext(Dispatchers.IO) {
                fileLabelName?.let {
                    // A null name, or a name with no stored label, does nothing; no label is
                    // created.
                    var fileLabel = FileLabelDbHelper.getLabelByName(it)
                    fileLabel?.let {label ->
                        val labelViewCount = label.viewTimes
                        label.viewTimes = labelViewCount + 1
                        try {
                             // Only SQLiteException is caught. If the update fails, the in-memory
                             // label still holds the increased count.
                             FileLabelDbHelper.updateLabel(label)
                        } catch (exception: SQLiteException) {
                            FileLogger.e(TAG, "increaseFileLabelViewCountByOne:$exception")
                        }
                    }
                }
            }
        }
    }
    companion object{
        private const val TAG = "LabelFileListActivityViewModel"
    }
}
