package app.trace

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import java.util.UUID

/** The device facts the network SDK sends with its statistics and DNS requests. */
class DeviceInfo(private val context: Context) {

    /** The GSLB key the server handed out last (sent back as TAP-GSLB-KEY). */
    var tapGlsbKey: String = ""

    private val connectivity: ConnectivityManager?
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    val isNetworkConnected: Boolean
        get() = connectivity?.activeNetwork != null

    /** WIFI, MOBILE, OTHER, or NONE without a network. */
    val networkType: String
        get() {
            val manager = connectivity ?: return "NONE"
            val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                else -> "OTHER"
            }
        }

    val carrier: String
        get() = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName.orEmpty()

    fun networkType(): String = networkType

    fun carrier(): String = carrier

    fun getProductCode(): String = Build.PRODUCT.orEmpty()

    fun getBrand(): String = Build.BRAND.orEmpty()

    fun getModel(): String = Build.MODEL.orEmpty()

    /** A random id kept in the SDK's preferences, so it stays the same for this install. */
    fun getUuid(): String {
        val prefs = context.getSharedPreferences("net_device_info", Context.MODE_PRIVATE)
        return prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uuid", it).apply()
        }
    }
}
