/*
 * Turns download broadcasts into calls on one listener. ACTION_DOWNLOADING carries a progress
 * extra, which is passed to onStateChanged. ACTION_DOWNLOAD_OPERATE carries an operate code and a
 * result code, which are passed to onRangeChanged. Missing extras read as 0. A null intent, any
 * other action or an unset listener makes the broadcast a no-op.
 */
package com.oplus.filemanager.category.remotedevice.download.brodcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velvatra.common.utils.IntentExtrasUtil
import app.filemanager.service.ChangeListener

class DownloadOperateReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_DOWNLOAD_OPERATE: String = "action_download_operate"

        const val ACTION_DOWNLOADING = "action_downloading"

        const val KEY_OPERATE_CODE: String = "operate_code"

        const val KEY_RESULT_CODE: String = "result_code"

        const val PROGRESS_STRING: String = "progress"

    }

    /**
     * Broadcasts that arrive while this is null are dropped, not kept for later.
     */
    var listener: ChangeListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            when (intent.action) {
                ACTION_DOWNLOADING ->{
                    val progress = IntentExtrasUtil.getIntExtra(intent, PROGRESS_STRING, 0)
                    listener?.onStateChanged(
                        progress
                    )
                }
                ACTION_DOWNLOAD_OPERATE -> {
                    val operateCode = IntentExtrasUtil.getIntExtra(intent, KEY_OPERATE_CODE, 0)
                    val resultCode = IntentExtrasUtil.getIntExtra(intent, KEY_RESULT_CODE, 0)
                    listener?.onRangeChanged(
                        operateCode,
                        resultCode
                    )
                }
            }
        }
    }
}
