/*
 * Shows the controller's more-item popup with the controller passed as operator, and then
 * dismisses the controller's progress dialog. The dialog is dismissed only after showWithOperator
 * returns.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.common.controller.MoreItemController

class MoreItemPopupShowCoroutine(
    private val controller: NormalFileOperateController,
    private val activity: ComponentActivity,
    private val list: ArrayList<BaseFileBean>,
    private val config: MoreItemController.SupportConfig
) {
    suspend operator fun invoke() {
        controller.moreItemLazy.value.showWithOperator(
            activity, list, config, controller
        )
        controller.dismissProgressDialogOf()
    }
}
