package region

import android.content.Context
import java.util.Locale

/** The region the ad SDK serves: the "ro.vendor.region"-style system value if set, else the locale's country. */
object RegionHelper {
    private const val REGION_PROPERTY = "persist.sys.oplus.region"

    @JvmStatic
    fun getRegion(context: Context?): String {
        val fromSystem = try {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java, String::class.java)
                .invoke(null, REGION_PROPERTY, "") as? String
        } catch (e: Exception) {
            null
        }
        return if (fromSystem.isNullOrEmpty()) Locale.getDefault().country else fromSystem
    }
}
