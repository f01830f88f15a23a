/*
 * Raises a label's view count by one off the main thread: the label is read by name, its viewTimes
 * is incremented in memory and then written back, and a SQLiteException from the write is only
 * logged.
 */
package com.oplus.filemanager.filelabel.list

import android.database.sqlite.SQLiteException
import app.base.BaseViewModel
import com.velvatra.common.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.oplus.filemanager.provider.FileLabelDbHelper as LabelRepository

class LabelFileListActivityViewModel: BaseViewModel() {
    fun increaseFileLabelViewCountByOne(labelName: String?) {
        launchSafe {
            withContext(Dispatchers.IO) {
                if (labelName != null) {
                    val label = LabelRepository.getLabelByName(labelName)
                    // A null name or a name with no stored label writes nothing.
                    label?.let {
                        it.viewTimes += 1
                        try {
                            LabelRepository.updateLabel(it)
                        } catch (e: SQLiteException) {
                            Logger.d("LabelFileListActivityViewModel", "increaseFileLabelViewCountByOne:$e")
                        }
                    }
                }
            }
        }
    }
}
