/*
 * Reports whether the more-item popup is restricted. It is true only when the controller is in
 * large-screen mode, the feature flag is on and the list holds dynamic beans, checked in that
 * order and stopping at the first false.
 */
package com.velvatra.fileoperate

import app.base.BaseFileBean
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.StorageUtils

class MoreItemPopupAllowedCheck(
    private val controller: NormalFileOperateController,
    private val list: ArrayList<BaseFileBean>
) {
    suspend operator fun invoke(): Boolean {
        return controller.isLargeScreenMode
                && BuildFlags.isFeatureEnabled()
                && StorageUtils.hasDynamicBeans(list)
    }
}
