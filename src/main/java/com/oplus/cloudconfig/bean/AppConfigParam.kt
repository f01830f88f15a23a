/*
 * Holds two integer feature switches read from a JSON string. parse returns an object with both
 * switches at 0 for null or empty input. Otherwise it reads each key with optInt, so a key that is
 * missing or not numeric gives 0.
 */
package com.oplus.cloudconfig.bean

import com.velvatra.common.utils.FileLogger
import org.json.JSONObject
import java.io.Serializable

/**
 * 软件开关参数
 */
class AppConfigParam(
    var isWpsThumbnailClose: Int? = 0,
    var isViewAndroidDataClose: Int? = 0
) : Serializable {

    companion object {
        private const val TAG: String = "AppConfigParam"

        fun parse(json: String?): AppConfigParam {
            if (json.isNullOrEmpty()) {
                return AppConfigParam()
            }
            return AppConfigParam().apply {
                // If the text is not valid JSON, the constructor throws before any field is
                // assigned, so the error is logged and both defaults of 0 stay.
                try {
                    JSONObject(json).run {
                        isWpsThumbnailClose = optInt("isWpsThumbnailClose")
                        isViewAndroidDataClose = optInt("isViewAndroidDataClose")
                    }
                } catch (e: Exception) {
                    FileLogger.debugWithTag(TAG, "parse error: $e")
                }
            }
        }
    }
}
