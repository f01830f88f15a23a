package util

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import remotebean.DeviceInfo2

/**
 * Keeps the devices the user chose to connect (save replaces them with one device, add appends
 * one, clear forgets them all), in the app's preferences as a JSON list.
 */
class DeviceInfoManager(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("remote_device_info", Context.MODE_PRIVATE)

    fun save(context: Context, deviceInfo: DeviceInfo2) {
        write(listOf(deviceInfo))
    }

    fun add(context: Context, deviceInfo: DeviceInfo2) {
        write(read().filter { it.deviceId != deviceInfo.deviceId } + deviceInfo)
    }

    fun clear(context: Context) {
        prefs.edit().remove(KEY).apply()
    }

    fun read(): List<DeviceInfo2> {
        val array = JSONArray(prefs.getString(KEY, "[]"))
        return (0 until array.length()).map {
            val item = array.getJSONObject(it)
            DeviceInfo2(
                deviceId = item.optString("deviceId"),
                deviceName = item.optString("deviceName"),
                deviceType = item.optInt("deviceType"),
                accountId = item.optString("accountId"),
            )
        }
    }

    private fun write(list: List<DeviceInfo2>) {
        val array = JSONArray()
        list.forEach {
            array.put(JSONObject().put("deviceId", it.deviceId).put("deviceName", it.deviceName)
                .put("deviceType", it.deviceType).put("accountId", it.accountId))
        }
        prefs.edit().putString(KEY, array.toString()).apply()
    }

    private companion object {
        const val KEY = "devices"
    }
}
