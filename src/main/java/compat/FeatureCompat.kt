/*
 * Answers device capability questions for the FeatureSet interface, mostly by asking the platform
 * package manager whether a named system feature is declared. Every property is a getter, so each
 * read repeats the lookup and logs it, and nothing is cached. Some flags are fixed at false, and
 * others combine a feature check with user, session or build state.
 */
package compat

import app.compat2.FeatureCompat.FeatureSet
import app.compat2.PropertyCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.Logger2

object FeatureCompat : FeatureSet {
    override val isTaskbarEnabled: Boolean get() = hasSystemFeature("com.android.launcher.TASKBAR_ENABLE")

    override val isLightOS: Boolean get() = hasSystemFeature("oppo.sys.light.func")

    /**
     * Derived from the application session id, so any value other than domestic reads as true.
     */
    override val isOverseas: Boolean get() = MyApplication.getSessionId() != "domestic"

    override val isFlipDevice: Boolean get() = hasSystemFeature("com.android.settings.flip_device")

    override val isLuxunVibratorSupported: Boolean get() = false

    override val isUnknownFileNotSupported: Boolean get() = hasSystemFeature("oppo.filemanager.unknownfile.not.support")

    override val isExtendedFeatureSupported: Boolean get() = hasSystemFeature("oppo.filemanager.music.play.support")

    /**
     * True only when the blocking feature is absent, the current user id is 0 and that user is not
     * a container user.
     */
    override val isEncryptionSupported: Boolean get() = !hasSystemFeature("oppo.filemanager.encryption.not.support") && FeatureUtils.getUserId() == 0 && !FeatureUtils.isContainerUser(
        MyApplication.appContext
    )

    override val isDrmSupported: Boolean get() = hasSystemFeature("oppo.drm.support")

    /**
     * Reports true only when the feature is declared and the build is a beta build; the feature
     * alone gives false.
     */
    override val isSdcardNotSupported: Boolean get() = hasSystemFeature("oppo.filemanager.sdcard.not.support").let {
        val betaBuild = PropertyCompat.isBetaBuild
        val result = it && betaBuild
        Logger2.debugWithTag("OPlusFeatureCompatQ", "isNotSupportSD: $it && $betaBuild")
        result
    }

    override val isAuxiliaryFeatureSupported: Boolean get() = hasSystemFeature("oppo.package.encrypt.support.only")

    override val isLmVibratorSupported: Boolean get() = false

    override val isPcConnectSupported: Boolean get() = false

    override val isSecondaryFeatureSupported: Boolean get() = hasSystemFeature("oppo.memory.unit.in.poweroften")

    override val isHighLevelLightOS: Boolean get() = false

    override val isOtgSupported: Boolean get() = hasSystemFeature("android.hardware.usb.host")

    /**
     * Returns a package and activity class pair for a cleanup screen, or null when the disabling
     * feature is declared.
     */
    override val phoneManagerClearMainActivity: Pair<String, String>? get() {
        return if (hasSystemFeature("oppo.phonemanager.disable.clean")) {
            null
        } else {
            Pair("com.coloros.phonemanager", "com.oppo.cleandroid.ui.ClearMainActivity")
        }
    }

    override val isClientHideStorage: Boolean get() = false

    override val isMultiAppSupported: Boolean get() = hasSystemFeature("oppo.multiapp.support")

    override val isBaseFeatureSupported: Boolean get() = hasSystemFeature("oppo.runtime.permission.alert.support")

    /**
     * Any exception from the lookup is logged as a warning and treated as false, and the final
     * answer is logged either way.
     */
    fun hasSystemFeature(feature: String) = kotlin.runCatching {
        MyApplication.appContext.packageManager.hasSystemFeature(feature)
    }.onFailure {
        Logger2.warnWithTag("OPlusFeatureCompatQ", "hasFeature failed: $feature, ${it.message}")
    }.getOrDefault(false).also {
        Logger2.debugWithTag("OPlusFeatureCompatQ", "hasFeature $feature $it")
    }
}
