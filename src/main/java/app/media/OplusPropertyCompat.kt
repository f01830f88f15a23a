/*
 * Supplies device and build information to PropertyCompat by reading Android system properties,
 * plus one content-provider query for OTA support. Every property read goes through
 * getSystemProperty or getOplusProperty into readProperty, which runs one of two version-selected
 * getter lambdas and, unless strict is set, turns any throwable into the supplied default. Methods
 * with several sources (getSdkLevel, getRomVersion, getProjectTier) read in strict mode where they
 * log the failure themselves, then try the next key while the result is still empty. Nothing is
 * cached, so each call reads the properties again.
 */
package app.media

import android.os.Build
import android.os.OplusSystemProperties
import app.category.OtaConfig
import app.compat2.ApiSelector
import app.compat2.OsVersionHelper
import app.compat2.PropertyCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.wrapper.os.SystemProperties
import sysprop.FallbackPropertyReader
import sysprop.ReflectPropertyReader
import org.json.JSONObject

object OplusPropertyCompat : PropertyCompat.PropertyProvider {
    /**
     * Non-strict read, so a failing read yields the empty default instead of an exception.
     */
    override fun getCountryCode(): String {
        return getSystemProperty("ro.build.version.ota")
    }

    override fun getSdkLevel(): String {
        var region: String
        try {
            // Strict so that a failure lands in the catch below, where it is logged and replaced
            // by an empty string before the next key is tried.
            region = getSystemProperty("ro.oppo.regionmark", strict = true)
        } catch (e: Throwable) {
            FileLogger.warnWithTag("OPlusPropertyCompatR", "getPhoneMarkRegion failed: ${e.message}")
            region = ""
        }
        if (region.isEmpty()) {
            FileLogger.infoWithTag("OPlusPropertyCompatR", "getPhoneMarkRegion : ro.oppo.regionmark is empty, try ro.vendor.oplus.regionmark")
            // Non-strict, so a failure here also yields an empty string and leaves romVersion as
            // the last source.
            region = getSystemProperty("ro.vendor.oplus.regionmark")
        }
        // Order is ro.oppo.regionmark, then ro.vendor.oplus.regionmark, then
        // PropertyCompat.romVersion; the result can still be empty if that is empty too.
        if (region.isEmpty()) {
            region = PropertyCompat.romVersion ?: ""
            FileLogger.debugWithTag("OPlusPropertyCompatR", "getPhoneMarkRegion empty, use system region=$region")
        }

        return region
    }

    override fun getBrandTag(): String {
        return getSystemProperty("persist.sys.oplus.anim_level")
    }

    override fun isCustomRomBuild(): Boolean {
        // Only the text "true" in any case counts; "1", "yes" or an empty value give false.
        return "true".equals(getSystemProperty("ro.oplus.lightos"), ignoreCase = true)
    }

    override fun getRomName(): String {
        // OsVersionHelper's string is used when non-null, otherwise the fixed "V3.0.0".
        return OsVersionHelper.getOsReleaseString() ?: "V3.0.0"
    }

    override fun getRomVersion(): String {
        val region: String
        val regionProperty: String
        val oplusStringVersion = PropertyCompat.osVersionCode
        // The osVersionCode threshold only decides which of the two region keys is read first, and
        // the other becomes the second choice; a code of 25, for example, tries
        // persist.sys.oplus.region before persist.sys.oppo.region.
        if (oplusStringVersion < 22) {
            region = "persist.sys.oppo.region"
            regionProperty = "persist.sys.oplus.region"
        } else {
            region = "persist.sys.oplus.region"
            regionProperty = "persist.sys.oppo.region"
        }
        // Up to four reads run, each only while the result is still empty: the Oplus getter on the
        // first key, the system getter on the same key, the Oplus getter on the second key, then
        // the system getter on the second key.
        var systemRegion = ""
        try {
            systemRegion = getOplusProperty(region, strict = true)
        } catch (e: Throwable) {
            FileLogger.warnWithTag("OPlusPropertyCompatR", "getSystemRegion failed: ${e.message}")
        }
        if (systemRegion.isEmpty()) {
            try {
                FileLogger.infoWithTag("OPlusPropertyCompatR", "getOplusProperty empty, try getProperty $region")
                systemRegion = getSystemProperty(region)
            } catch (e: Throwable) {
                FileLogger.warnWithTag(
                    "OPlusPropertyCompatR",
                    "getSystemRegion getProperty failed: ${e.message}"
                )
            }
        }
        if (systemRegion.isEmpty()) {
            try {
                FileLogger.infoWithTag(
                    "OPlusPropertyCompatR",
                    "getSystemRegion : $region is empty, try $regionProperty"
                )
                systemRegion = getOplusProperty(regionProperty, strict = true)
            } catch (e: Throwable) {
                FileLogger.warnWithTag(
                    "OPlusPropertyCompatR",
                    "getSystemRegion getOplusProperty failed: ${e.message}"
                )
            }
        }
        if (systemRegion.isEmpty()) {
            FileLogger.infoWithTag("OPlusPropertyCompatR", "getOplusProperty is empty, try getProperty $regionProperty")
            // "CN" is passed as the default to this last read only, so it is what comes back when
            // this non-strict read throws; the earlier reads default to the empty string.
            systemRegion = getSystemProperty(regionProperty, "CN")
        }

        return systemRegion
    }

    override fun getOsVersionName(): String {
        return getSystemProperty("ro.build.version.release")
    }

    override fun getSerialSuffix(): String {
        return getSystemProperty("ro.oplus.pipeline.region")
    }

    override fun getProjectTier(): String {
        // The Oplus getter is consulted only when the system getter returns an empty string for
        // the same key.
        return getSystemProperty("ro.oplus.rsa", "").ifEmpty {
            getOplusProperty("ro.oplus.rsa", "")
        }
    }

    /**
     * ApiSelector.selectByVersion, keyed on Build.VERSION_CODES.R, chooses between
     * OplusSystemProperties.get and ReflectPropertyReader; a null from the reader is replaced by
     * the default, so that path never yields null.
     */
    private val OplusSystemPropertyGetter: (key: String, defaultValue: String) -> String = { key, def ->
        ApiSelector.selectByVersion(
            Build.VERSION_CODES.R,
            0,
            { OplusSystemProperties.get(key, def) },
            {
                ReflectPropertyReader.read(key, def)?: def
            })
    }

    override fun isSystemBrandSupported(): Boolean {
        return try {
            val contentResolver = MyApplication.getAppContext().contentResolver
            // Only fall back to the second provider when the first one is not available
            val oppoClient = contentResolver.acquireContentProviderClient(OtaConfig.oppoOtaUri)
            // use closes whichever client was acquired once call returns; if neither provider can
            // be acquired, extras is null.
            val extras = if (oppoClient != null) {
                oppoClient.use {
                    it.call("callSupportLocalUpdate", null, null)
                }
            } else {
                contentResolver.acquireContentProviderClient(OtaConfig.oplusOtaUri)?.use {
                    it.call("callSupportLocalUpdate", null, null)
                }
            }

            val data = extras?.getString("data") ?: ""
            // With no extras or no "data" string, data is empty and JSONObject("") throws
            // JSONException, as does getBoolean on a missing key; the catch below turns both into
            // false.
            val dataJson = JSONObject(data)
            val supportLocalUpdate = dataJson.getBoolean("supportLocalUpdate")
            val isABUpdateDevice = dataJson.getBoolean("isABUpdateDevice")

            FileLogger.debugWithTag(
                "OPlusPropertyCompatR",
                "isNeedUpdateByOta: $supportLocalUpdate, $isABUpdateDevice"
            )
            // True only when local update is supported and the device is not an A/B update device:
            // true/false gives true, true/true gives false.
            supportLocalUpdate && !isABUpdateDevice
        } catch (e: Exception) {
            FileLogger.errorWithTag("OPlusPropertyCompatR", "isNeedUpdateByOta: exception $e")
            false
        }
    }

    /**
     * Same selection as the Oplus getter, but between the wrapper SystemProperties.get and
     * FallbackPropertyReader, again replacing a null from the reader with the default.
     */
    private val SystemPropertyGetter: (key: String, defaultValue: String) -> String = { key, def ->
        ApiSelector.selectByVersion(
            Build.VERSION_CODES.R,
            0,
            { SystemProperties.get(key, def) },
            {
                FallbackPropertyReader.read(key, def) ?: def
            })
    }

    fun getOplusProperty(
        name: String,
        defaultValue: String = "",
        strict: Boolean = false
    ): String {
        return readProperty(name, defaultValue, strict, OplusSystemPropertyGetter)
    }

    fun getSystemProperty(
        name: String,
        defaultValue: String = "",
        strict: Boolean = false
    ): String {
        return readProperty(name, defaultValue, strict, SystemPropertyGetter)
    }

    fun <T> readProperty(
        name: String,
        defaultValue: T,
        strict: Boolean,
        getter: (String, T) -> T
    ): T {
        // In strict mode any throwable from the getter propagates to the caller and the debug log
        // below is skipped; otherwise it is logged and defaultValue is returned.
        val result = if (strict) {
            getter(name, defaultValue)
        } else {
            try {
                getter(name, defaultValue)
            } catch (e: Throwable) {
                FileLogger.warnWithTag("OPlusPropertyCompatR", "getProperty failed: $name, ${e.message}")
                defaultValue
            }
        }

        FileLogger.debugWithTag("OPlusPropertyCompatR", "getProperty done: n=$name, v=$result, default=$defaultValue")
        return result
    }

    override fun getModelName(): String {
        return getSystemProperty("ro.hardware")
    }

    override fun getChannelName(): String {
        return getSystemProperty("ro.oplus.pipeline.carrier")
    }

    override fun isSupportedVersion(): Boolean {
        val property = getSystemProperty("ro.oplus.image.my_heytap.type")
        FileLogger.debugWithTag("OPlusPropertyCompatR", "property: $property")
        return "GDPR".equals(property, ignoreCase = true)
    }

    override fun getVendorName(): String {
        return getSystemProperty("persist.sys.channel.country.info")
    }

    override fun isTrialBuild(): Boolean {
        val customPanic = getSystemProperty("persist.sys.assert.panic")
        val externalAssert = getSystemProperty("persist.sys.assert.enable")
        // Either assert property being "true" in any case is enough.
        return "true".equals(customPanic, ignoreCase = true)
                || "true".equals(externalAssert, ignoreCase = true)
    }

    override fun isBetaBuild(): Boolean {
        return true
    }

    override fun getPlatformId(): String {
        return getSystemProperty("ro.product.name")
    }

    override fun getBuildNumber(): String {
        return getSystemProperty("persist.sys.channel.info")
    }

    override fun getPatchLevel(): String {
        return getSystemProperty("ro.product.romsize")
    }

    override fun getRegionCode(): String {
        return getSystemProperty("ro.product.oplus_series")
    }
}
