package logging

import android.content.Context
import android.content.res.Configuration
import android.os.SystemProperties
import app.compat2.PropertyCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.StatusBarUtils

/**
 * The questionnaire and feedback pages' device answers: night mode, the network, the status bar
 * height, dp to px, system properties and the system version.
 */
object DarkModeUtils {
    @JvmStatic
    fun isNightMode(context: Context = MyApplication.getAppContext()): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun isDarkMode(): Boolean = isNightMode()

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = DeviceStatusUtils.isNetworkAvailable(context)

    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean = DeviceStatusUtils.isNetworkConnected(context)

    @JvmStatic
    fun getStatusBarHeight(): Int = StatusBarUtils.getStatusBarHeight()

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getProperty(key: String, default: String): String? = SystemProperties.get(key, default)

    @JvmStatic
    fun getOsVersion(): String? = PropertyCompat.osVersionName
}
