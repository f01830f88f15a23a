/*
 * Builds the Bundle that a ContentProvider call returns, shaped by who is calling. buildCallResult
 * asks isRootCaller about the calling package. A caller reporting "root" gets the values flattened
 * by toBundle, and any other caller gets them wrapped as a single Parcelable.
 */
package app.provider3

import android.content.ContentProvider
import android.content.ContentValues
import android.os.Bundle
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ObjectFactory

internal object ProviderCallHelper {
    @JvmStatic
    fun toBundle(values: ContentValues): Bundle {
        val bundle = Bundle()
        // Each ContentValues key becomes a top-level Bundle key, and putObject stores the value
        // through the wrapper. An empty ContentValues yields an empty Bundle.
        for (key in values.keySet()) {
            com.oplus.wrapper.os.Bundle(bundle).putObject(key, values[key])
        }
        return bundle
    }

    @JvmStatic
    fun isRootCaller(calledProvider: ContentProvider): Boolean {
        val callingPackage = if (AndroidVersionChecks.isAtLeastApi30()) {
            // If reading callingPackage throws, callingPackageUnchecked supplies the name on API
            // 30 and later. On older versions the empty string is used, so the check returns
            // false.
            runCatching { calledProvider.callingPackage }
                .getOrDefault(calledProvider.callingPackageUnchecked)
        } else {
            runCatching { calledProvider.callingPackage }.getOrElse { "" }
        }
        return callingPackage == "root"
    }

    @JvmStatic
    fun buildCallResult(
        calledProvider: ContentProvider,
        resultKey: String,
        resultValue: ContentValues,
    ): Bundle {
        return if (isRootCaller(calledProvider)) {
            FileLogger.warnWithTag(
                "RootAdbCallingHelper",
                "WARNING! Call from root adb, provider=$calledProvider"
            )
            toBundle(resultValue)
        } else {
            // Callers other than root read the whole ContentValues back as one Parcelable under
            // resultKey.
            ObjectFactory.newBundle().apply {
                putParcelable(resultKey, resultValue)
            }
        }
    }
}
