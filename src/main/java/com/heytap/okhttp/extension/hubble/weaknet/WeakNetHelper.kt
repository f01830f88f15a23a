/*
 * Computes transfer bandwidth and reads the current signal strength, picking Wi-Fi RSSI or a
 * cellular signal level from a network type string; the signal readers return fallback codes
 * instead of throwing.
 */
package com.heytap.okhttp.extension.hubble.weaknet

import android.content.Context
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

object WeakNetHelper {
    /**
     * 计算带宽
     */
    fun calculationBandwidth(tStart: Long, tEnd: Long, dataSize: Long): Float {
        // Bits per millisecond times 1000 give bits per second, then dividing by 1024 twice scales
        // it: 131072 bytes over 1000 ms gives 1.0.
        val unit = 1024F
        // A tStart equal to tEnd gives Infinity, or NaN when dataSize is 0, since the division is in
        // Float.
        return 8 * dataSize * 1000F / (tEnd - tStart) / unit / unit
    }

    /**
     * 获取Wifi下的信号强度
     */
    private fun getWlanSignalValue(context: Context?): Int {
        return try {
            // A null context makes this cast throw, so the catch returns 1.
            val wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.connectionInfo?.rssi ?: 1
        } catch (e: Exception) {
            1
        }
    }

    /**
     * 获取移动网络下的信号强度
     */
    private fun getMobileNetSignalValue(context: Context?): Int {
        return try {
            val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // -1 means no signal data was available; -2 means the lookup threw.
            telephonyManager.signalStrength?.level ?: -1
        } catch (e: Exception) {
            -2
        }
    }

    /**
     * 获取当前信号强度
     */
    fun getSignalValue(networkType: String, context: Context?): Int {
        // Any other string, including lowercase "wifi", takes the mobile path.
        return if (networkType == "WIFI") {
            getWlanSignalValue(context)
        } else {
            getMobileNetSignalValue(context)
        }
    }
}
