package device

import java.util.Locale

/** Locale data for the ad SDK's report macros. */
object DeviceInfoUtils {
    @JvmStatic
    fun getCountryCode(): String = Locale.getDefault().country

    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
