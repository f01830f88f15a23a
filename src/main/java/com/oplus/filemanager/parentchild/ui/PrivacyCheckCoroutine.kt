/*
 * Decides whether opening a panel must first pass a privacy password check. The check runs on the
 * caller's dispatcher. Its result is then acted on on the main thread: either the password
 * confirmation screen is launched, or the requested panel opens directly.
 */
package com.oplus.filemanager.parentchild.ui

import android.os.Bundle
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.StatisticsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.compat2.PrivacyPasswordCompat

internal suspend fun privacyCheckCoroutine(
    mainParentFragment: MainParentFragment,
    baseVMActivity: BaseVMActivity,
    panelType: Int,
    panelDataBundle: Bundle?
) {
    // 检查密码设置和验证状态（如果需要）
    val needVerifyPwd =
        PrivacyPasswordCompat.checkPrivacyPasswordSet(baseVMActivity) && PrivacyPasswordCompat.isRecentlyDeletedPrivacyVerified(
            MyApplication.getContext()
        )

    // 回到主线程执行跳转
    withContext(Dispatchers.Main) {
        // A prompt is needed only when both hold: a privacy password is set and the
        // recently-deleted privacy check returns true.
        if (needVerifyPwd) {
            StatisticsUtils.reportPageExposure(
                MainParentFragment.getHostContext(mainParentFragment),
                "",
                "privacy_pwd",
                "main"
            )
            // panelType and panelDataBundle are not handed to the launcher, so what follows a
            // confirmed password depends on that launcher's own result handling.
            MainParentFragment.getPrivacyLauncher(mainParentFragment).launch(
                PrivacyPasswordCompat.buildPrivacyPasswordConfirmIntent(baseVMActivity)
            )
        } else {
            // With no prompt needed, the panel type and its optional bundle go straight to
            // navigation.
            MainParentFragment.navigateToPanel(mainParentFragment, panelType, panelDataBundle)
        }
    }
}
