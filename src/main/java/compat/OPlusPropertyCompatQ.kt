/*
 * Implements PropertyProvider by reading Android system properties through FallbackPropertyReader,
 * each with a default. Most getters read one fixed key, isTrialBuild reads two, and three return
 * constants. Every read goes through getProperty or getBooleanProperty, which turn a null result
 * or a thrown error into the default and log each lookup.
 */
package compat

import app.compat2.PropertyCompat
import com.velvatra.common.utils.FileLogger
import sysprop.FallbackPropertyReader

/**
 * OPlus 机型的 PropertyProvider，读取系统属性，读取失败时返回默认值。
 */
object OPlusPropertyCompatQ : PropertyCompat.PropertyProvider {

    private const val TAG = "OPlusPropertyCompatQ"

    override fun isSystemBrandSupported(): Boolean = true

    /**
     * With no second argument the default is "", so this getter and the other single-argument
     * getters return an empty string when the read yields null or throws.
     */
    override fun getOsVersionName(): String =
        getProperty("ro.build.version.release")

    /**
     * The fallback PropertyCompat.romVersion ?: "" is evaluated on every call, even when the
     * property is present.
     */
    override fun getSdkLevel(): String =
        getProperty("ro.oppo.regionmark", PropertyCompat.romVersion ?: "")

    override fun getRomVersion(): String =
        getProperty("persist.sys.oppo.region", "CN")

    /**
     * ifEmpty also replaces a value that was read but is empty, so the result is never empty.
     */
    override fun getRomName(): String =
        getProperty("ro.build.version.opporom", "V3.0.0").ifEmpty { "V3.0.0" }

    override fun isBetaBuild(): Boolean =
        getBooleanProperty("persist.sys.filemanager.sdcard", false)

    /**
     * True when either key reads "true" in any letter case. The second key is read only when the
     * first is not "true", and a null or failed read becomes "", which counts as false.
     */
    override fun isTrialBuild(): Boolean =
        getProperty("persist.sys.assert.panic").equals("true", ignoreCase = true) ||
                getProperty("persist.sys.assert.enable").equals("true", ignoreCase = true)

    override fun isCustomRomBuild(): Boolean = false

    override fun isSupportedVersion(): Boolean =
        getBooleanProperty("ro.oplus.image.my_heytap.type", false)

    override fun getBrandTag(): String = ""

    override fun getChannelName(): String =
        getProperty("ro.oplus.pipeline.carrier")

    override fun getVendorName(): String =
        getProperty("persist.sys.channel.country.info")

    override fun getProjectTier(): String =
        getProperty("ro.oplus.rsa", "")

    override fun getSerialSuffix(): String =
        getProperty("ro.oplus.pipeline.region")

    override fun getCountryCode(): String =
        getProperty("ro.build.version.ota")

    override fun getRegionCode(): String =
        getProperty("ro.product.oplus_series")

    override fun getModelName(): String =
        getProperty("ro.hardware")

    override fun getPlatformId(): String =
        getProperty("ro.product.name")

    override fun getPatchLevel(): String =
        getProperty("ro.product.romsize")

    override fun getBuildNumber(): String =
        getProperty("persist.sys.channel.info")

    // =========================================================
    // 通用属性读取
    // =========================================================

    fun getProperty(name: String, default: String = ""): String {
        // Both a null from the reader and any Throwable collapse to the default, so the result is
        // never null. Every read, failures included, ends with a debug log of the key, the value
        // and the default.
        val value = try {
            FallbackPropertyReader.readProperty(name, default) ?: default
        } catch (t: Throwable) {
            FileLogger.warnWithTag(TAG, "getProperty[String] failed: $name, ${t.message}")
            default
        }
        FileLogger.debugWithTag(TAG, "getProperty[String]: n=$name, value=$value, default=$default")
        return value
    }

    fun getBooleanProperty(name: String, default: Boolean): Boolean {
        // Applies the same fallback and logging as getProperty for boolean keys; when the reader
        // does not throw, its own result is returned.
        val value = try {
            FallbackPropertyReader.readBooleanProperty(name, default)
        } catch (t: Throwable) {
            FileLogger.warnWithTag(TAG, "getProperty[Boolean] failed: $name, ${t.message}")
            default
        }
        FileLogger.debugWithTag(TAG, "getProperty[Boolean]: n=$name, value=$value, default=$default")
        return value
    }
}
