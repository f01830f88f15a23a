/*
 * Exposes system build and device properties through one provider object chosen by API level:
 * OplusPropertyCompat from API 30 onward, and OPlusPropertyCompatQ below that. The choice and
 * every property are lazy, so each provider method is called on first access and its result is
 * then cached for the process. A lazy initializer that throws is not cached and runs again on the
 * next access. @JvmStatic lets Java callers read the marked properties as static getters.
 */
package app.compat2

import app.media.OplusPropertyCompat
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.FileLogger
import compat.OPlusPropertyCompatQ

/**
 * 系统属性适配
 */
object PropertyCompat {

    /**
     * 获取属性
     */
    val provider: PropertyProvider by lazy {
        if (AndroidVersion.isAtLeastApi30()) {
            OplusPropertyCompat
        } else {
            OPlusPropertyCompatQ
        }
    }


    /**
     * The nullable String? type is wider than the non-null String that PropertyProvider declares
     * for these getters.
     */
    @JvmStatic
    val osVersionName: String? by lazy { provider.getOsVersionName() }
    val brandTag: String? by lazy { provider.getBrandTag() }
    val modelName: String? by lazy { provider.getModelName() }
    @JvmStatic
    val regionCode: String? by lazy { provider.getRegionCode() }
    @JvmStatic
    val platformId: String? by lazy { provider.getPlatformId() }
    @JvmStatic
    val countryCode: String? by lazy { provider.getCountryCode() }
    @JvmStatic
    val romVersion: String? by lazy { provider.getRomVersion() }
    @JvmStatic
    val sdkLevel: String? by lazy { provider.getSdkLevel() }
    @JvmStatic
    val romName: String? by lazy { provider.getRomName() }

    @JvmStatic
    val osVersionCode: Int by lazy {
        val colorOSVersionCode = AndroidVersion.getPatchVersion()
        FileLogger.debugWithTag("PropertyCompat", "sColorOSVersionCode: $colorOSVersionCode")
        colorOSVersionCode
    }

    @JvmStatic
    val isTrialBuild: Boolean by lazy {
        provider.isTrialBuild()
    }

    @JvmStatic
    val isBetaBuild: Boolean by lazy {
        provider.isBetaBuild()
    }

    @JvmStatic
    val isSupportedVersion: Boolean by lazy {
        provider.isSupportedVersion()
    }

    @JvmStatic
    val isSystemBrandSupported: Boolean by lazy {
        provider.isSystemBrandSupported()
    }

    @JvmStatic
    val isCustomRomBuild: Boolean by lazy {
        provider.isCustomRomBuild()
    }

    val isPepOrPvpDeviceByProvider: Boolean by lazy {
        // True only when the tier string equals "rsa4-tier3" exactly, case included. Any other
        // value, including an empty one, gives false.
        val key = provider.getProjectTier()
        val isPep = key == "rsa4-tier3"
        FileLogger.debugWithTag("PropertyCompat", "isPepProject property:$key result:$isPep")
        isPep
    }

    val buildNumber: String? by lazy {
        provider.getBuildNumber()
    }

    val vendorName: String? by lazy {
        provider.getVendorName()
    }

    val patchLevel: String? by lazy {
        provider.getPatchLevel()
    }

    val channelName: String? by lazy {
        provider.getChannelName()
    }

    val serialSuffix : String? by lazy {
        provider.getSerialSuffix()
    }

    /**
     * Implemented by the two objects chosen in provider. Each method here is read through exactly
     * one lazy property above, and every method declares a non-null return.
     */
    interface PropertyProvider {
        fun getOsVersionName(): String

        fun getBrandTag(): String

        fun getModelName(): String

        fun getRegionCode(): String

        fun getRomName(): String

        fun getPlatformId(): String

        fun isTrialBuild(): Boolean

        fun isBetaBuild(): Boolean

        fun isSystemBrandSupported(): Boolean

        fun getCountryCode(): String

        fun getRomVersion(): String

        fun getSdkLevel(): String

        fun getBuildNumber(): String

        fun getVendorName(): String

        fun getPatchLevel(): String

        fun getChannelName(): String

        fun isSupportedVersion(): Boolean

        fun isCustomRomBuild(): Boolean

        fun getProjectTier(): String

        fun getSerialSuffix() : String
    }
}
