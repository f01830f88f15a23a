package com.velvatra.common.utils

import app.compat2.FeatureCompat
import com.velvatra.common.MyApplication

/**
 * 加密框策略：判定当前是否支持加密框。
 */
object EncryptBoxPolicy {

    private var needShowEncryptBox: Boolean? = null

    @JvmStatic
    fun getNeedShowEncryptBox(): Boolean? {
        if (needShowEncryptBox == null) {
            // Writing the value back persists the true default after the first read.
            needShowEncryptBox = PreferenceUtils.getBoolean(null, "need_show_encrypt_box", true)
            PreferenceUtils.putValue(null, "need_show_encrypt_box", needShowEncryptBox)
        }
        return needShowEncryptBox
    }

    @JvmStatic
    fun isNeedShowEncryptBox(): Boolean {
        val result = getNeedShowEncryptBox()
        return result!!
    }

    @JvmStatic
    fun isEncryptBoxSupported(): Boolean {
        // On AOSP, support depends only on the package being installed.
        if (FeatureCompat.isAosp()) {
            return PackageUtils.isPackageInstalled(
                MyApplication.getContext(),
                "com.oplus.encryption",
            )
        }
        // Below API 26 the stored preference is ignored.
        return isEncryptEnabled(KtAppUtils.isBetaVersion()) &&
            (!AndroidVersionChecks.isAtLeastApi26() || isNeedShowEncryptBox())
    }

    @JvmStatic
    fun isEncryptEnabled(isBetaVersion: Boolean): Boolean = (AndroidVersionChecks.isAtLeastApi26() || isBetaVersion) && FeatureCompat.isFlexibleWindowSdk()

    @JvmStatic
    fun setNeedShowEncryptBox(value: Boolean?) {
        // Passing null makes the next getNeedShowEncryptBox call reload from preferences.
        needShowEncryptBox = value
    }
}
