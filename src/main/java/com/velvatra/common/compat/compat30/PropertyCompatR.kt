/*
 * Implements PropertyCompat.PropertyInterface by reading device properties, mostly system
 * properties with an empty default. Every read goes through readProperty, which runs a reader
 * lambda. When isApi is false it catches any Throwable and returns the default. When isApi is true
 * the error reaches the caller, so getPhoneMarkRegion and getSystemRegion wrap their first read in
 * try. readSystemProperty and readOplusProperty differ only in the two reader lambdas they pass to
 * ApiSelector.selectByVersion. isNeedUpdateByOta asks a content provider instead of reading
 * properties.
 */
package com.velvatra.common.compat.compat30

import android.annotation.SuppressLint
import android.os.OplusSystemProperties
import com.velvatra.common.AppContext
import app.compat2.ApiSelector
import com.velvatra.common.compat.PropertyCompat
import com.velvatra.common.constants.KtConstants
import com.velvatra.common.utils.Logger
import com.oplus.os.OplusBuild
import com.oplus.wrapper.os.SystemProperties
import org.json.JSONObject
import sysprop.ReflectPropertyReader
import sysprop.FallbackPropertyReader

object PropertyCompatR : PropertyCompat.PropertyInterface {

    override fun getColorOSVersion(): String {
        return OplusBuild.VERSION.RELEASE ?: "V3.0.0"
    }

    override fun getAndroidVersion(): String {
        return readSystemProperty(
            "ro.build.version.release", "")
    }

    override fun isSupportSDCard(): Boolean {
        return true
    }

    override fun getModel(): String {
        return readSystemProperty(
            "ro.product.name", "")
    }

    override fun getCpuInfo(): String {
        return readSystemProperty(
            "ro.hardware", "")
    }

    override fun getRomSize(): String {
        return readSystemProperty(
            "ro.product.romsize",  "")
    }

    override fun isLightOS(): Boolean {
        val property = readSystemProperty(
            "ro.oplus.lightos",  "")
        // The comparison ignores case, so "TRUE" counts; an empty or missing value gives false.
        return "true".equals(property, true)
    }

    override fun getOtaInfo(): String {
        return readSystemProperty(
            "ro.build.version.ota",  "")
    }

    /**
     * Tries ro.oppo.regionmark (errors caught here), then ro.vendor.oplus.regionmark (errors
     * absorbed by readProperty), then PropertyCompat.systemRegion. For example, with both marks
     * empty and a system region of "IN", the result is "IN".
     */
    override fun getPhoneMarkRegion(): String {
        var region = ""
        try {
            region = readSystemProperty(
                "ro.oppo.regionmark",
                "",
                true
            )
        } catch (e: Throwable) {
            Logger.e("OPlusPropertyCompatR", "getPhoneMarkRegion failed: ${e.message}")
        }
        if (region.isEmpty()) {
            Logger.w(
                "OPlusPropertyCompatR",
                "getPhoneMarkRegion : ro.oppo.regionmark is empty, try ro.vendor.oplus.regionmark"
            )

            region = readSystemProperty(
                "ro.vendor.oplus.regionmark",
                "",
                false
            )
        }
        if (region.isEmpty()) {
            region = PropertyCompat.systemRegion
            Logger.i(
                "OPlusPropertyCompatR",
                "getPhoneMarkRegion empty, use system region=$region"
            )
        }
        return region
    }

    /**
     * From colorOSVersionCode 22 upward the oplus name is read first; below that the oppo name is.
     * Only the second read passes a non-empty default, "CN".
     */
    override fun getSystemRegion(): String {
        val colorOSVersionCode: Int = PropertyCompat.colorOSVersionCode
        var n = "persist.sys.oppo.region"
        var n2 = "persist.sys.oplus.region"
        if (colorOSVersionCode >= 22) {
            n = "persist.sys.oplus.region"
            n2 = "persist.sys.oppo.region"
        }
        var region = ""
        try {
            region = readOplusProperty(n, "", true)
        } catch (e: Throwable) {
            Logger.e("OPlusPropertyCompatR", "getSystemRegion failed: ${e.message}")
        }
        if (region.isEmpty()) {
            Logger.w("OPlusPropertyCompatR", "getSystemRegion : $n is empty, try $n2")
            region = readOplusProperty(n2, "CN", false)
        }
        return region
    }


    /**
     * Calls callSupportLocalUpdate on the first OTA provider URI that yields a client, else the
     * second, then reads two booleans from the JSON in "data". The result is true only when local
     * update is supported and the device is not A/B. No client or a missing "data" gives "", which
     * JSONObject rejects. That, a missing field, or any other exception logs and returns false.
     */
    override fun isNeedUpdateByOta(): Boolean {
        var isUpdate = false
        try {
            val contentResolver = AppContext.getContext().contentResolver
            val providerClient = run {
                contentResolver.acquireContentProviderClient(KtConstants.getOppoOtaUri()) ?: contentResolver.acquireContentProviderClient(
                    KtConstants.getOplusOtaUri())
            }

            // use closes the provider client after the call, even if the call throws.
            val resultBundle = providerClient?.use {
                it.call("callSupportLocalUpdate", null, null)
            }

            val otaResult = resultBundle?.getString("data") ?: ""
            val jsonObject = JSONObject(otaResult)
            val supportLocalUpdate = jsonObject.getBoolean("supportLocalUpdate")
            val isABUpdate = jsonObject.getBoolean("isABUpdateDevice")

            Logger.i("OPlusPropertyCompatR", "isNeedUpdateByOta: $supportLocalUpdate, $isABUpdate")
            isUpdate = supportLocalUpdate && !isABUpdate
        } catch (e: Exception) {
            Logger.d("OPlusPropertyCompatR", "isNeedUpdateByOta: exception $e")
        }
        return isUpdate
    }

    override fun isLogEnable(): Boolean {
        val enable = readSystemProperty("persist.sys.assert.panic", "", false)
        val enable2 = readSystemProperty("persist.sys.assert.enable", "", false)
        // Either flag equal to "true", ignoring case, turns logging on.
        return "true".equals(enable, true) || "true".equals(enable2, true)
    }

    override fun getProjectProperty(): String {
        val property = readSystemProperty("ro.oplus.rsa", "", false)
        // An empty system read falls back to readOplusProperty for the same name.
        return if (property == "") readOplusProperty("ro.oplus.rsa", "", false) else property
    }

    /**
     * The second lambda returns the default when ReflectPropertyReader gives null.
     */
    @SuppressLint("NewApi")
    fun readOplusProperty(
        name: String,
        default: String = "",
        isApi: Boolean = false
    ): String {
        return readProperty(name, default, isApi) { n, v ->
            ApiSelector.selectByVersion(
                30,
                0, { OplusSystemProperties.get(n, v) }, {
                    ReflectPropertyReader.read(
                        n,
                        v
                    ) ?: v
                })
        }
    }

    fun readSystemProperty(
        name: String,
        default: String = "",
        isApi: Boolean = false
    ): String {
        // The second lambda turns a null from FallbackPropertyReader into the default.
        return readProperty(name, default, isApi) { n, v ->
            ApiSelector.selectByVersion(
                30,
                0,
                { SystemProperties.get(n, v) }, { FallbackPropertyReader.read(n, v) ?: v }
            )
        }
    }

    /**
     * Returns the rule's result. When isApi is false and the rule throws, it returns v instead.
     * When isApi is true the Throwable propagates. Every completed read is logged with its name,
     * result and default.
     */
    fun <T> readProperty(
        n: String,
        v: T,
        isApi: Boolean,
        rule: (String, T) -> T
    ): T {
        val x: T = if (isApi) {
            rule(n, v)
        } else {
            try {
                rule(n, v)
            } catch (th: Throwable) {
                Logger.e("OPlusPropertyCompatR", "getProperty failed: $n, ${th.message}")
                v
            }
        }
        Logger.i("OPlusPropertyCompatR", "getProperty done: n=$n, v=$x, default=$v")
        return x
    }
}
