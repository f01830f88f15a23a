/*
 * Reports a "more_item" event, works out which popup entries the selection supports, then shows
 * the popup on the main dispatcher. A true result from MoreItemPopupAllowedCheck turns off both
 * file tagging and unzip. Tagging is also off for operate type 2054. Cloud support comes from an
 * injected cloud drive service.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import cloud.CloudDriveService
import com.velvatra.common.controller.MoreItemController
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.StatisticsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class MoreItemPopupCoroutine(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController,
    private val list: ArrayList<BaseFileBean>
) {
    suspend operator fun invoke() {
        StatisticsUtils.reportSimpleEvent(activity, "more_item")
        // runBlocking blocks the calling thread until the check finishes, even though invoke is
        // already suspending.
        val allowedCheck = runBlocking { MoreItemPopupAllowedCheck(controller, list).invoke() }
        val isSupportAddFileTag = controller.operateType != 2054 && !allowedCheck
        val isSupportUnzip = !allowedCheck
        val bean = Injector.injectFactory<CloudDriveService>()
        // Comparing with true turns a missing service (null) into false.
        val isCloudEnabled = bean?.isSupported(activity) == true
        val supportConfig = MoreItemController.SupportConfig(
            true,
            isCloudEnabled,
            isSupportAddFileTag,
            isSupportUnzip
        )
        withContext(Dispatchers.Main) {
            MoreItemPopupShowCoroutine(
                controller,
                activity,
                list,
                supportConfig
            ).invoke()
        }
    }
}
