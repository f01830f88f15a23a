package network

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/**
 * Connectivity of the device as the ad SDK reports it. Network types: -1 Wi-Fi (or no cellular
 * data), -2 cellular without the phone-state permission, else TelephonyManager's data network type.
 */
object NetworkUtils {
    private fun capabilities(context: Context?): NetworkCapabilities? {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        val network = cm.activeNetwork ?: return null
        return cm.getNetworkCapabilities(network)
    }

    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        val caps = capabilities(context) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = isConnected(context)

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = isConnected(context)

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getNetworkType(context: Context?): Int {
        val caps = capabilities(context) ?: return -1
        if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return -1
        }
        if (context!!.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return -2
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return -1
        return tm.dataNetworkType
    }

    @JvmStatic
    fun getNetTypeName(context: Context?): String {
        if (!isConnected(context)) {
            return "NONE"
        }
        return when (val type = getNetworkType(context)) {
            -1 -> "WIFI"
            -2 -> "MOBILE"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            else -> "MOBILE_$type"
        }
    }
}
