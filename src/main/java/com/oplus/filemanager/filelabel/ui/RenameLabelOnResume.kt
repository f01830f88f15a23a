/*
 * On resume, opens the rename-label dialog once, when a stored preference flag asks for it and
 * permission is granted.
 */
package com.oplus.filemanager.filelabel.ui

import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PreferencesUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainFileLabelFragment.showRenameLabelOnResume(hasPermission: Boolean) {

    val showRenameLabelDialog =
        PreferencesUtils.getBoolean(key = "from_label_card_show_rename_label_dialog")
    Logger.d("MainFileLabelFragment", "onResume showRenameLabelDialog = $showRenameLabelDialog")

    if (showRenameLabelDialog && hasPermission) {
        // The flag is cleared before the dialog opens, so each request is used only once; without
        // permission the flag stays set for a later resume.
        PreferencesUtils.put(key = "from_label_card_show_rename_label_dialog", value = false)
        // The dialog is UI work, so it is opened on the main thread.
        withContext(Dispatchers.Main) {
            this@showRenameLabelOnResume.showAddRenameLabelDialog(this@showRenameLabelOnResume.getBaseActivity(), 1)
        }
    }
}
