/*
 * Share observer that handles the share dialog's result only by logging its flag and payload.
 */
package com.oplus.filemanager.recent.ui

import androidx.fragment.app.FragmentActivity
import com.velvatra.common.utils.Logger
import com.velvatra.fileoperate.share.FileShareObserver

class RecentShareObserver(activity: FragmentActivity) : FileShareObserver(activity) {
    override fun onDialogResult(i: Boolean, obj: Any?) {
        Logger.d("MainRecentViewModel", "shareFile onActionDone $i $obj ")
    }
}
