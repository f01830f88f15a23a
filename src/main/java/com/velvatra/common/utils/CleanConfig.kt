package com.velvatra.common.utils

import com.velvatra.common.utils.PhoneSuggestCloudConfig.parseSizeToBytes
import org.json.JSONObject

class CleanConfig {
    var delayDays = 2
    var exceedDaysTrash = 5
    var exceedDaysUnusedApp = 5
    var exceedDaysImage = 5
    var exceedDaysVideo = 5
    var trashClearThreshold: Long = 1024L * 1024 * 1024
    var unusedAppClearThreshold: Long = 1024L * 1024 * 1024
    var imageClearThreshold: Long = 1024L * 1024 * 500
    var videoClearThreshold: Long = 1024L * 1024 * 1024
    var homeFrequencyControl = 5
    var imageFrequencyControl = 5
    var videoFrequencyControl = 5

    companion object {
        fun parse(jsonString: String): CleanConfig {
            // Malformed JSON throws here and is not caught by parse.
            val json = JSONObject(jsonString)
            return CleanConfig().apply {
                delayDays = json.optInt("delayDays", 2)
                exceedDaysTrash = json.optInt("exceedDaysTrash", 5)
                exceedDaysUnusedApp = json.optInt("exceedDaysUnusedApp", 5)
                exceedDaysImage = json.optInt("exceedDaysImage", 5)
                exceedDaysVideo = json.optInt("exceedDaysVideo", 5)
                // A missing key reaches parseSizeToBytes as the optString default, so the second
                // argument is the byte fallback. For example, 1024L * 1024 * 500 = 524,288,000
                // bytes.
                trashClearThreshold = parseSizeToBytes(json.optString("trashClearThreshold"), 1024L * 1024 * 1024)
                unusedAppClearThreshold = parseSizeToBytes(json.optString("unusedAppClearThreshold"), 1024L * 1024 * 1024)
                imageClearThreshold = parseSizeToBytes(json.optString("imageClearThreshold"), 1024L * 1024 * 500)
                videoClearThreshold = parseSizeToBytes(json.optString("videoClearThreshold"), 1024L * 1024 * 1024)
                // These values are read as strings, so both 7 and "7" give 7. Non-integer text
                // such as "7.5" falls back to 5.
                homeFrequencyControl = json.optString("homeFrequencyControl").toIntOrNull() ?: 5
                imageFrequencyControl = json.optString("imageFrequencyControl").toIntOrNull() ?: 5
                videoFrequencyControl = json.optString("videoFrequencyControl").toIntOrNull() ?: 5
            }
        }
    }
}
