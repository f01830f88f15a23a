/*
 * Runs when the encryption service connects. It starts encryption on the activity and then reports
 * menu statistics.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.common.controller.FileEncryptController
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.oplus.encrypt.EncryptActivity

class EncryptCallback(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController
) :
    FileEncryptController.ServiceCallback {
    override fun onConnected(service: FileEncryptController.RemoteFileOps) {
        // When the activity is already destroyed, the connection is ignored and neither encryption
        // nor reporting happens.
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            // The activity must be an EncryptActivity, or the cast throws.
            controller.startEncrypt(
                activity as EncryptActivity,
                service
            )
            // The selected items are read after encryption has started. Without a view model, an
            // empty list is used.
            val paths = controller.viewModel?.getSelectedItems() ?: emptyList()
            // Only operateType 1002 reports the paths and the flag. Any other type reports just
            // the statistics source.
            val isEncrypt = controller.operateType == 1002
            if (isEncrypt) {
                OptimizeStatisticsUtil.reportMenuEncrypt(
                    controller.getStatisticsSource(activity),
                    paths,
                    isEncrypt
                )
            } else {
                OptimizeStatisticsUtil.reportMenuEncrypt(
                    controller.getStatisticsSource(activity)
                )
            }
        }
    }
}
