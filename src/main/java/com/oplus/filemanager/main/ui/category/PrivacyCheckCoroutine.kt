/*
 * Chooses between prompting for the privacy password and restoring the fragment's back stack. A
 * page exposure is reported and the confirm intent is launched only when a password is set and the
 * recently-deleted check passes. Otherwise the back stack is restored. Both branches run on the
 * main dispatcher.
 */
package com.oplus.filemanager.main.ui.category

import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.TrackingUtils
import app.compat2.PrivacyPasswordCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 私密空间密码检查协程
 */
private suspend fun privacyCheckCoroutine(activity: BaseVMActivity, fragment: MainCategoryFragment) {
    // Because of short-circuit evaluation, the second check runs only when a password is set.
    if (PrivacyPasswordCompat.checkPrivacyPasswordSet(activity)
        && PrivacyPasswordCompat.isRecentlyDeletedPrivacyVerified(com.velvatra.common.MyApplication.getContext())
    ) {
        withContext(Dispatchers.Main) {
            TrackingUtils.reportPageExposure(
                activity,
                "",
                "privacy_pwd",
                "main"
            )
            // The result from the confirm screen is delivered to the fragment's resultLauncher
            // callback.
            fragment.resultLauncher.launch(PrivacyPasswordCompat.buildPrivacyPasswordConfirmIntent(activity))
        }
    } else {
        withContext(Dispatchers.Main) {
            fragment.restoreBackStackState(activity)
        }
    }
}
