/*
 * Counts uncaught crashes whose stack runs through one of a few SDK packages, and keeps a daily
 * tally per package in shared preferences that SdkCrashCatchUtils turns into on/off flags. init
 * loads the package list and clears tallies after an app update on a background coroutine, then
 * installs this object as the process-wide handler. On a crash, uncaughtException matches the
 * throwable to a package, bumps that package's stored count, and passes the crash on to the
 * handler that was installed before.
 */
package com.velvatra.common.crashhandler

import androidx.annotation.Keep
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PackageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.prefs.SharedPrefsHelper
import app.prefs.putPreference

class CrashHandler : Thread.UncaughtExceptionHandler {

    companion object {
        @get:JvmName("lazyInstance")
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CrashHandler() }

        fun getInstance() = instance

        /** False once the ad SDKs crashed 3 times in a day (the ad pages then request no ad). */
        @JvmStatic
        fun isAdSdkAvailable(): Boolean = SdkCrashCatchUtils.canCallOposVungle
    }

    /**
     * Empty until the coroutine in init assigns it, and the handler is installed before that
     * coroutine runs, so a crash in that window matches no package and records nothing.
     */
    private var crashInfos = ArrayList<SdkCrashInfo>()

    /**
     * Captured in init; every crash is forwarded to it so it still reaches whatever handler was
     * set before this one.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 初始化CrashHandler
     */
    fun init() {
        try {
            MainScope().launch(Dispatchers.Default) {
                crashInfos = SdkCrashCatchUtils.loadLocalConfig()
                SharedPrefsHelper.ensureInitialized(MyApplication.context)
                val oldAppVersion = SharedPrefsHelper.sharedPreferences.getInt(
                        "key_crash_file_manager_app_version",
                        0
                )
                // The stored version defaults to 0, so a first run with version code 5 reads 0,
                // sees 5 > 0, and resets every tally.
                val appUpdate = PackageUtils.getVersionCode() > oldAppVersion
                for (sdkCrashInfo in crashInfos) {
                    val prefs = SdkCrashCatchUtils.getPrefs()
                    // After a version increase, each package's entry is rewritten as count 0 with
                    // the current time, so crashes from the old build no longer count.
                    if (prefs != null && appUpdate) {
                        Logger2.infoWithTag(
                            "CrashHandler", "init,the app version updated，clear crash times"
                        )
                        val currentTime = System.currentTimeMillis()
                        val crashObject = JSONObject()
                        crashObject.put("crash_count", 0)
                        crashObject.put("crash_time", currentTime)
                        prefs.edit().putString(sdkCrashInfo.sdkPackageName, crashObject.toString())
                            .commit()
                        MyApplication.context.putPreference(
                            "key_crash_file_manager_app_version", PackageUtils.getVersionCode()
                        )
                    }
                }

                // Runs after the resets so the flags reflect the cleared counts rather than the
                // old ones.
                SdkCrashCatchUtils.refreshSdkStatus()
            }
            // The old handler must be read before it is replaced; with these two lines swapped
            // this object would be stored and uncaughtException would call itself.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
        } catch (e: Throwable) {
            Logger2.errorWithTag("CrashHandler", "init error:" + e.message)
        }
    }

    /**
     * sdk sdkCrashInfo 从抛出的异常中，找到 crashInfo的具体信息,如果没有返回null
     *
     * @param e 抛出的异常
     * @return SDKCrashInfo
     */
    fun findSdkCrashInfo(e: Throwable): SdkCrashInfo? {
        // Scans the throwable's own frames from the top, without visiting its causes, and returns
        // the first package string contained in a class name; for example com.vungle.ads.Banner
        // matches com.vungle. Any error while scanning is logged and gives null.
        try {
            val stackTraceElements = e.stackTrace
            for (stackTraceElement in stackTraceElements) {
                val className = stackTraceElement.className
                Logger2.infoWithTag("CrashHandler", "matchSdkException className = $className")
                for (sdkCrashInfo in crashInfos) {
                    Logger2.infoWithTag(
                        "CrashHandler", "matchSdkException sdkCrashInfo.crashInfo = " + sdkCrashInfo.sdkPackageName
                    )
                    if (className.contains(sdkCrashInfo.sdkPackageName)) {
                        return sdkCrashInfo
                    }
                }
            }
        } catch (e1: Throwable) {
            Logger2.errorWithTag("CrashHandler", "matchSdkException error:" + e1.message)
        }
        return null
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {
        // Only crashes traced to a listed package are counted; the rest go straight on, and if no
        // previous handler was captured the call below is skipped.
        val sdkCrashInfo = findSdkCrashInfo(e)
        if (sdkCrashInfo != null) {
            recordCrashCount(sdkCrashInfo)
        }
        defaultHandler?.uncaughtException(thread, e)
    }

    /**
     * 统计，记录当前崩溃次数，会保存在sp文件中
     *
     * @param sdkCrashInfo 崩溃信息
     */
    fun recordCrashCount(sdkCrashInfo: SdkCrashInfo) {
        // Each entry is a JSON string keyed by package name with crash_count and crash_time;
        // commit writes it synchronously, which matters because this runs inside the crash
        // handler. Invalid JSON or a missing field throws, is logged below, and nothing is
        // written.
        try {
            val prefs = SdkCrashCatchUtils.getPrefs()
            if (prefs != null) {
                val countString = prefs.getString(sdkCrashInfo.sdkPackageName, "")
                val currentTime = System.currentTimeMillis()
                Logger2.infoWithTag("CrashHandler", "count countString = $countString")
                if (countString == null || countString.isEmpty()) {
                    val crashObject = JSONObject()
                    crashObject.put("crash_count", 1)
                    crashObject.put("crash_time", currentTime)
                    prefs.edit().putString(sdkCrashInfo.sdkPackageName, crashObject.toString())
                        .commit()
                } else {
                    val crashObject = JSONObject(countString)
                    val crashCount = crashObject.getInt("crash_count")
                    val previousTime = crashObject.getLong("crash_time")
                    val count = crashCount + 1
                    // crash_time keeps the first crash of the day, so the day is judged from it; a
                    // count of 2 stored this morning becomes 3, the time is kept, and
                    // refreshSdkStatus turns the flag off.
                    if (SdkCrashCatchUtils.isSameDay(previousTime)) { // 同一天内
                        val newCrashObject = JSONObject()
                        newCrashObject.put("crash_count", count)
                        newCrashObject.put("crash_time", previousTime)
                        prefs.edit().putString(sdkCrashInfo.sdkPackageName, newCrashObject.toString()).commit()
                        if (count >= 3) { // 崩溃次数>=3 时重新刷新状态，也就是拦截了
                            SdkCrashCatchUtils.refreshSdkStatus() // 更新状态
                        }
                    } else { // 不在同一天的重新计算
                        // A crash on a later calendar day starts over at 1 with the current time,
                        // even if the old count was already 3 or more.
                        val newCrashObject = JSONObject()
                        newCrashObject.put("crash_count", 1)
                        newCrashObject.put("crash_time", currentTime)
                        prefs.edit().putString(sdkCrashInfo.sdkPackageName, newCrashObject.toString()).commit()
                    }
                    Logger2.infoWithTag(
                        "CrashHandler", "count = $count, currentTime = $currentTime, firstCrashTime = $previousTime"
                    )
                }
            }
        } catch (e: Throwable) {
            Logger2.errorWithTag("CrashHandler", "count error:" + e.message)
        }
    }

    /**
     * 捕获的 sdk  crash信息
     */
    @Keep
    data class SdkCrashInfo(
        val sdkCrashCount: Int, //当前设定值为3
        val sdkPackageName: String,
        val firstCrashTime: Long = 0
    )
}
