/*
 * Opens the Russian ad tip dialog on an Activity: the given context if it is one, otherwise the
 * top of the activity stack. With neither, nothing is shown.
 */
package com.ixtavio.overseas.ad.api.utils

import android.app.Activity
import android.content.Context
import android.view.View
import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper
import com.ixtavio.overseas.ad.api.widget.RussiaAdTipDialog

object RussiaAdTipDialogInstance {

    const val TAG = "RussiaAdTipDialog"

    fun showRussiaAdTipDialog(context: Context?, anchorView: View?, erid: String?, link: String?) {
        try {
            val contextReversal = if (context is Activity) context else null
            val callActivity: Activity? = contextReversal ?: ActivityStackHelper.getTopActivity()
            // Fetched only for the log line below.
            val topActivity: Activity? = ActivityStackHelper.getTopActivity()
            AdLogUtils.d(TAG, "RussiaAdTipDialog context：$context  getTopActivity：  $topActivity")
            callActivity ?: return
            // A null anchorView, erid or link throws here and is caught and logged, so no dialog
            // appears.
            RussiaAdTipDialog(callActivity, anchorView!!, erid!!, link!!).apply {
                this.measureHeight()
                this.show()
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, e)
        }
    }
}
