/*
 * Pairs a millisecond timestamp with a count and round-trips it through JSON with Gson. Both
 * conversions catch any Throwable, log it through FileLogger and return null instead of throwing.
 */
package com.coloros.filemanager.appswitch.util

import androidx.annotation.Keep
import com.velvatra.common.utils.FileLogger
import com.google.gson.GsonBuilder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Keep stops shrinking from renaming these fields, which Gson reads and writes by reflection.
 */
@Keep
data class MaxCntEntity(val timeStamp: Long, val currentCnt: Int) {
    companion object {
        const val TAG = "MaxCntEntity"
         /**
          * A null or malformed string yields null rather than an exception.
          */
         fun parseFromJsonString(jsonString: String?): MaxCntEntity? {
            var result: MaxCntEntity? = null
            try {
                result = GsonBuilder().setPrettyPrinting().serializeNulls().create().fromJson(
                    jsonString, MaxCntEntity::class.java)
            } catch (t: Throwable) {
                FileLogger.errorWithTagAndThrowable(TAG,"parseFromJsonString error, $jsonString", t)
            }
            return result
        }
    }

     fun toJsonString() : String? {
        var result: String? = null
        try {
            result = GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(this)
        } catch (t: Throwable) {
            FileLogger.errorWithTagAndThrowable(TAG,"toJsonString error, $this", t)
        }
        return result
    }

    /**
     * Adds a local-time form of timeStamp for logs, which toJsonString does not include.
     */
    override fun toString(): String {
        val date = Date(timeStamp)
        val timeFormateString =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
        return "MaxCntEntity(timeStamp=$timeStamp, currentCnt=$currentCnt, timeFormateString=${timeFormateString})"
    }
}
