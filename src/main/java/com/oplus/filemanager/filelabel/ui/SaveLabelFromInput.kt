/*
 * Looks up the label whose name matches the input and opens that label's file list screen.
 */
package com.oplus.filemanager.filelabel.ui

import android.app.Activity
import com.velvatra.common.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.oplus.filemanager.provider.FileLabelDbHelper as LabelRepository
import labelnav.startLabelFileListActivity

internal suspend fun MainFileLabelFragment.saveLabelFromInput(inputValue: String?, act: Activity?) {

    // The lookup runs in the caller's context; only logging and navigation switch to the main
    // thread.
    val edited = LabelRepository.getLabelByName(inputValue.toString())

    withContext(Dispatchers.Main) {
        val labelId = edited?.entityId
        val labelName = edited?.labelName

        Logger.d("MainFileLabelFragment", "labelId = $labelId labelName = $labelName")

        // Navigation needs both an id and a name from the lookup; if either is missing, only the
        // log line is written.
        if (labelId != null && labelName != null) {
            startLabelFileListActivity(act, labelId, labelName)
        }
    }
}
