/*
 * Turns the stored per-package crash tallies into on/off flags that other code reads before
 * calling the listed SDKs. The preferences file is opened in the object's init block on first use.
 * refreshSdkStatus reads each tally through canCallSdk and sets the two flags, which stay true
 * until the first refresh.
 */
package com.velvatra.common.crashhandler

import android.content.Context
import android.content.SharedPreferences
import com.velvatra.common.MyApplication
import com.velvatra.common.crashhandler.CrashHandler.SdkCrashInfo
import com.velvatra.common.utils.Logger2
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

object SdkCrashCatchUtils {
    var canCallOposVungle = true
        private set
    var canCallCloudConfig = true
        private set
    private var prefs: SharedPreferences? = null
    /**
     * Matched by substring against stack frame class names in CrashHandler and also used as the
     * preference keys.
     */
    private val sdkPackages = arrayOf("com.ixtavio","com.vungle","com.heytap.nearx.cloudconfig")

    /**
     * 获取记录崩溃信息的sp实例
     * @return SharedPreferences
     */
    fun getPrefs(): SharedPreferences? {
        return prefs
    }


    /**
     * 根据sdk包名，判断sdk可否调用
     *
     * @param packageName 包名
     * @return 是否可调用
     */
    fun canCallSdk(packageName: String?): Boolean {
        // Fails open: with no prefs, no entry, an empty entry or unparseable JSON the result is
        // true; a stored count of 2 gives true and 3 gives false. Only crash_count is read, so a
        // block lasts until recordCrashCount or an app update in CrashHandler.init resets the
        // count.
        try {
            if (prefs != null) {
                val countString = prefs!!.getString(packageName, "")
                if (countString != null && !countString.isEmpty()) {
                    val crashCount = JSONObject(countString).getInt("crash_count")
                    Logger2.debugWithTag(
                        "SdkCrashCatchUtils", "isCanCallSdkByPKG  $packageName crashCount:$crashCount"
                    )
                    return crashCount < 3
                }
            }
        } catch (t: Throwable) {
            Logger2.errorWithTag("SdkCrashCatchUtils", "isCanCallSdkByPKG has error:" + t.message)
        }
        return true
    }

    /**
     * 判断当前时间与上一次崩溃时间是否在同一天，如果是则本次崩溃记录生效
     *
     * @param previousTime 上一次崩溃时间
     * @return 是否在当天
     */
    fun isSameDay(previousTime: Long): Boolean {
        // Compares year, month and day in the default Calendar time zone, so 23:59 and 00:01 the
        // next morning count as different days although two minutes apart.
        val currentTime = System.currentTimeMillis()
        val pre = Date(previousTime)
        val current = Date(currentTime)
        val preCalendar = Calendar.getInstance()
        val currentCalendar = Calendar.getInstance()
        preCalendar.time = pre
        currentCalendar.time = current
        val preYear = preCalendar[Calendar.YEAR]
        val preMonth = preCalendar[Calendar.MONTH]
        val preDay = preCalendar[Calendar.DAY_OF_MONTH]
        val currentYear = currentCalendar[Calendar.YEAR]
        val currentMonth = currentCalendar[Calendar.MONTH]
        val currentDay = currentCalendar[Calendar.DAY_OF_MONTH]
        return preYear == currentYear && preMonth == currentMonth && preDay == currentDay
    }

    /**
     * 刷新Sdk的状态
     */
    fun refreshSdkStatus() {
        // com.ixtavio and com.vungle share one flag, so either reaching 3 crashes disables both.
        canCallOposVungle = canCallSdk("com.ixtavio") && canCallSdk("com.vungle")
        canCallCloudConfig = canCallSdk("com.heytap.nearx.cloudconfig")
    }

    fun loadLocalConfig(): ArrayList<SdkCrashInfo> {
        Logger2.debugWithTag("SdkCrashCatchUtils", "loadLocalConfigFile")
        val crashInfos = ArrayList<SdkCrashInfo>()
        // A fresh list is built on each call, one entry per package with a limit value of 3.
        sdkPackages.forEach {
            crashInfos.add(SdkCrashInfo(3, it))
        }
        return crashInfos
    }

    init {
        prefs = MyApplication.context.getSharedPreferences("crash_info", Context.MODE_PRIVATE)
    }
}
