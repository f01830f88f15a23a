/*
 * Bridge the web questionnaire calls on submit: it parses the JSON result with Gson into
 * SubmitResult and, if the submit succeeded and the activity is still alive, stores the service as
 * ignored with the current time and posts an update so observers of SpaceCache.updateLiveData
 * refresh.
 */
package com.oplus.questionnaire

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.oplus.questionnaire.core.SpaceCache
import com.oplus.questionnaire.data.AppDatabase
import com.oplus.questionnaire.data.entity.SubmitResult
import com.oplus.questionnaire.data.entity.IgnoredRecord
import com.oplus.questionnaire.data.update.UpdateModel
import com.velvatra.common.utils.Logger2

class HeytapWenjuanJsInterface(private val activity: Activity, private val serviceId: Int?) {

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    fun submitHeytapWenjuan(result: String) {
        Logger2.debug("submitHeytapWenjuan result is =$result")
        val submitResult = Gson().fromJson(result, SubmitResult::class.java)
        Logger2.debug("submitHeytapWenjuan submitResult is =$submitResult ; serviceId = $serviceId")
        if (activity.isDestroyed || activity.isFinishing || submitResult.success.not()) {
            return
        }

        // Without a service id nothing is stored or posted.
        serviceId?.let {
            AppDatabase.db.ignoredServiceDao()
                .insertIgnoredService(IgnoredRecord(it, System.currentTimeMillis()))

            Logger2.info("QuestionnaireActivity", "submitHeytapWenjuan notify update view")
            // postValue is used because JavaScript interface calls run off the main thread; the
            // model carries a fixed success message and 0.
            SpaceCache.updateLiveData.postValue(
                UpdateModel(
                    serviceId,
                    "问卷提交成功",
                    0
                )
            )
        }
    }
}
