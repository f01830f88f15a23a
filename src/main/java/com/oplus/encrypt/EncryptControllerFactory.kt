/*
 * Picks the encryption path from EncryptAppChecker.isEncryptSupported: createController returns
 * EncryptControllerS when support is reported and EncryptControllerR otherwise.
 * startFileSafeActivity follows the same split to choose the EncryptJumpUtils target.
 */
package com.oplus.encrypt

import android.app.Activity
import android.util.Log
import app.encrypt.EncryptAppChecker
import app.encrypt.EncryptJumpUtils
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEncryptController
import com.velvatra.common.utils.TrackingUtils

abstract class EncryptControllerFactory {
    companion object {
        fun createController(activity: BaseVMActivity): FileEncryptController {
            return if (EncryptAppChecker.isEncryptSupported) {
                Log.d("FileEncryptController", "create() EncryptControllerS")
                EncryptControllerS(activity)
            } else {
                Log.d("FileEncryptController", "create() EncryptControllerR")
                EncryptControllerR(activity)
            }
        }

        fun startFileSafeActivity(activity: Activity) {
            // Returns early when tryOpenEncryptApp gives false, so neither the page exposure
            // report nor either jump happens in that case.
            if (!EncryptAppChecker.tryOpenEncryptApp(activity)) {
                return
            }
            TrackingUtils.reportPageExposure(activity, "", "private_safe", "main")
            // The same flag that chose the controller chooses the screen, so both functions take
            // the same branch for a given support state.
            if (EncryptAppChecker.isEncryptSupported) {
                Log.d("FileEncryptController", "startFileSafeActivity S")
                EncryptJumpUtils.jumpToOplusEncrypt(activity)
            } else {
                Log.d("FileEncryptController", "startFileSafeActivity R")
                EncryptJumpUtils.jumpToColorOsEncrypt(activity)
            }
        }
    }
}
