/*
 * Chrome client that, when page progress reaches 100, schedules the activity's dismiss 200 ms
 * later through the loading view, at most once per activity.
 */
package com.oplus.questionnaire

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.velvatra.common.utils.Logger2

internal class ProgressChromeClient(val activity: CdpH5Activity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        Logger2.info("QuestionnaireActivity", "onProgressChanged $newProgress")
        if (newProgress == 100) {
            // Progress can report 100 more than once; the flag, never reset here, blocks repeats,
            // and it is set even when loadingView is null and nothing gets posted.
            if (!activity.mPendingLoad) {
                activity.mPendingLoad = true
                activity.loadingView?.postDelayed({
                    CdpH5Activity.dismiss(activity)
                }, 200)
            }
        }
    }
}
