/*
 * Reads OS version numbers and release names from OplusBuild and from a_2, with
 * ApiSelector.selectByLightOs choosing between the two for the release name and the version
 * integer. The SDK version and sub-version come from OplusBuild only on API 33 and above.
 */
package app.compat2

import com.velvatra.common.utils.AndroidVersionChecks
import com.heytap.addon.os.a_2
import com.oplus.os.OplusBuild

object OsVersionHelper {
    /**
     * OS版本号
     */
    @JvmStatic
    fun getOplusOsVersionValue() = OplusBuild.getOplusOSVERSION()

    /**
     * 获取OS版本名称
     */
    @JvmStatic
    fun getOsReleaseString(): String? {
        return ApiSelector.selectByLightOs(
            { getOplusOsRelease() },
            { getHeyTapOsRelease() }
        )
    }

    /**
     *  SDK子版本号
     */
    @JvmStatic
    fun getSdkSubVersion(): Int {
        // Below API 33, callers get 0 rather than a value read from OplusBuild.
        return if (AndroidVersionChecks.isAtLeastApi33Sdk())
            OplusBuild.VERSION.SDK_SUB_VERSION else 0
    }

    /**
     * SDK版本号
     */
    @JvmStatic
    fun getSdkVersion(): Int {
        return if (AndroidVersionChecks.isAtLeastApi33Sdk())
            OplusBuild.VERSION.SDK_VERSION else 0
    }

    /**
     * 获取oplus os版本号
     */
    @JvmStatic
    fun getOsVersionInt(): Int {
        return ApiSelector.selectByLightOs(
            { getOplusOsVersionValue() },
            { getHeyTapOsVersion() }
        )
    }

    @JvmStatic
    fun getHeyTapOsVersion() = a_2.a()

    @JvmStatic
    fun getOplusOsRelease() = OplusBuild.VERSION.RELEASE

    @JvmStatic
    fun getHeyTapOsRelease() = a_2.a_3.a
}
