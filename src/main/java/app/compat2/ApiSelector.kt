/*
 * Picks one of two implementations of a call from version values read through AndroidVersionChecks
 * and, in two of the three selectors, the AOSP flag cached in FeatureCompat, then invokes only the
 * chosen Supplier. The object keeps no state of its own, so every call decides afresh.
 */
package app.compat2

import android.os.Build
import com.velvatra.common.utils.AndroidVersionChecks
import java.util.function.Supplier

/**
 * API版本选择器
 */
object ApiSelector {

    /**
     * SDK版本是否高于33
     *
     * @return Boolean true如果SDK版本大于33，false否则
     */
    @JvmStatic
    val isSdkAbove33: Boolean
        get() = AndroidVersionChecks.getSdkInt() > Build.VERSION_CODES.TIRAMISU

    /**
     * SDK版本是否大于等于指定版本
     *
     * @param minSdkVersion 最小SDK版本
     * @param minSdkSubVersion 最小SDK子版本
     * @return Boolean true如果当前版本大于等于指定版本，false否则
     */
    @JvmStatic
    fun isVersionAtLeast(minSdkVersion: Int, minSdkSubVersion: Int): Boolean {
        // When this value is below Build.VERSION_CODES.O the result is false whatever the
        // arguments.
        val androidVersion = AndroidVersionChecks.getPatchVersion()
        if (androidVersion < Build.VERSION_CODES.O) return false

        val sdkVersion = AndroidVersionChecks.getMinorVersion()
        val sdkSubVersion = AndroidVersionChecks.getMajorVersion()
        // The pair compares like a version number: against (29, 5), minor 30 passes at any major
        // value, while minor 29 needs a major of at least 5 and minor 28 fails.
        return sdkVersion > minSdkVersion || (sdkVersion == minSdkVersion && sdkSubVersion >= minSdkSubVersion)
    }

    /**
     * 根据版本选择API：版本条件满足 + 非AOSP → 新API，否则用旧API
     *
     * @param minSdkVersion 新API的最小SDK版本
     * @param minSdkSubVersion 新API的最小SDK子版本
     * @param newApi 满足条件时使用的新API提供者
     * @param oldApi 不满足条件时使用的旧API提供者
     */
    @JvmStatic
    fun <T> selectByVersion(
        minSdkVersion: Int,
        minSdkSubVersion: Int,
        newApi: Supplier<T>,
        oldApi: Supplier<T>
    ): T {
        // Both conditions must hold, so an AOSP product always gets oldApi here, even on a new
        // enough version.
        return if (isVersionAtLeast(minSdkVersion, minSdkSubVersion) && !FeatureCompat.isAosp()) {
            newApi.get()
        } else {
            oldApi.get()
        }
    }

    /**
     * 根据SDK 33以上能力选择API
     */
    @JvmStatic
    fun <T> selectByApi33(
        newApi: Supplier<T>,
        oldApi: Supplier<T>
    ): T {
        // The test is strictly above TIRAMISU, so SDK 33 itself takes oldApi.
        return if (isSdkAbove33) newApi.get() else oldApi.get()
    }

    /**
     * 满足 isAtLeastApi31 或为AOSP时使用新API，否则用旧API
     */
    @JvmStatic
    fun <T> selectByLightOs(
        newApi: Supplier<T>,
        oldApi: Supplier<T>
    ): T {
        // Unlike selectByVersion, an AOSP product gets newApi here even below API 31.
        return if (AndroidVersionChecks.isAtLeastApi31() || FeatureCompat.isAosp())
            newApi.get() else oldApi.get()
    }
}
