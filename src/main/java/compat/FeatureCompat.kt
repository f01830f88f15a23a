package compat

import app.compat2.FeatureCompat.FeatureSet
import app.compat2.PropertyCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.Logger2

/**
 * Flags backed by PackageManager system features are false when the feature is absent or the
 * lookup fails. The fixed false overrides never vary.
 */
object FeatureCompat : FeatureSet {
    override fun isTaskbarEnabled() = hasSystemFeature("com.android.launcher.TASKBAR_ENABLE")

    override fun isLightFuncSupported() = hasSystemFeature("oppo.sys.light.func")

    /**
     * Any session id other than "domestic", including null, counts as overseas.
     */
    override fun isOverseas() = MyApplication.getSessionId() != "domestic"

    override fun isFlipDevice() = hasSystemFeature("com.android.settings.flip_device")

    override fun isRegionInTaiwanOrHongKong() = false

    override fun isUnknownFileNotSupported() = hasSystemFeature("oppo.filemanager.unknownfile.not.support")

    override fun isMusicPlaySupported() = hasSystemFeature("oppo.filemanager.music.play.support")

    /**
     * All three must hold: the opt-out feature is absent, the user id is 0, and the user is not a
     * container user.
     */
    override fun isEncryptionSupported() = !hasSystemFeature("oppo.filemanager.encryption.not.support") && FeatureUtils.getUserId() == 0 && !FeatureUtils.isContainerUser(
        MyApplication.appContext
    )

    override fun isDrmSupported() = hasSystemFeature("oppo.drm.support")

    /**
     * True only when the feature is present and the build is a beta build. Both inputs are logged.
     */
    override fun isNotSupportSD() = hasSystemFeature("oppo.filemanager.sdcard.not.support").let {
        val betaBuild = PropertyCompat.isBetaBuild()
        val result = it && betaBuild
        Logger2.debugWithTag("OPlusFeatureCompatQ", "isNotSupportSD: $it && $betaBuild")
        result
    }

    override fun isPackageEncryptOnly() = hasSystemFeature("oppo.package.encrypt.support.only")

    override fun isEuexRegion() = false

    override fun isBackupFolderSupported() = false

    override fun isMemoryUnitPowerOfTen() = hasSystemFeature("oppo.memory.unit.in.poweroften")

    override fun isRomExtraEnabled() = false

    override fun isUsbHostSupported() = hasSystemFeature("android.hardware.usb.host")

    override fun getPhoneCleanActivity(): Pair<String, String>? {
        // Null means no clean activity to launch. Otherwise the pair is package name, then
        // activity class.
        return if (hasSystemFeature("oppo.phonemanager.disable.clean")) {
            null
        } else {
            Pair("com.coloros.phonemanager", "com.oppo.cleandroid.ui.ClearMainActivity")
        }
    }

    override fun isPadFileUi() = false

    override fun isMultiAppSupported() = hasSystemFeature("oppo.multiapp.support")

    override fun isRuntimePermissionAlertSupported() = hasSystemFeature("oppo.runtime.permission.alert.support")

    /**
     * Any exception from the package manager becomes false. Every lookup is logged with its
     * result.
     */
    fun hasSystemFeature(feature: String) = kotlin.runCatching {
        MyApplication.appContext.packageManager.hasSystemFeature(feature)
    }.onFailure {
        Logger2.warnWithTag("OPlusFeatureCompatQ", "hasFeature failed: $feature, ${it.message}")
    }.getOrDefault(false).also {
        Logger2.debugWithTag("OPlusFeatureCompatQ", "hasFeature $feature $it")
    }
}
