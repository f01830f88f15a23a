/*
 * Reacts to a ROM config update broadcast. Once the action, device and list checks pass, it queues
 * a RusChecker run on a ThreadManager rather than running the check inside onReceive.
 */
package com.oplus.filemanager.ad

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.FileLog
import com.velvatra.common.utils.IntentUtils
import com.velvatra.common.utils.RomUtils
import mn.RusChecker
import app.thread.NamedRunnable

class CheckRusChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        FileLog.d("file_ad", "RUS is updated")
        val action = intent.action
        // Any other action is logged as an error and ignored.
        if (!TextUtils.equals(action, "oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")) {
            FileLog.e("file_ad", "onReceive action is $action")
        } else if (!DeviceUtils.isSupportRus() && !RomUtils.isOppoRom()) {
            FileLog.d("file_ad", "No need to check Rus Changed.")
        } else {
            val arrayList = IntentUtils.getStringArrayListExtra(intent, "ROM_UPDATE_CONFIG_LIST")
            // A new ThreadManager is built for each matching broadcast.
            val executor = ThreadManager()
            // When the list is null or lacks the apps_security_analysis_appconf entry, nothing is
            // queued.
            if (arrayList != null && arrayList.contains("apps_security_analysis_appconf")) {
                executor.submitNormal(NamedRunnable({
                    runRusCheck(context)
                }, "CheckRusChangedReceiver_onReceive", null))
            }
        }
    }

    companion object {
        private fun runRusCheck(context: Context) {
            RusChecker(context).check()
        }
    }
}
