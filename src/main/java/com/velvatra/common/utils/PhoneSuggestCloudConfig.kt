/*
 * Holds three kinds of phone-suggestion state: a cloud-control config, page recording switches and
 * daily request counters for each page. The config is read from shared preferences once, on first
 * use, and falls back to a default instance. The switches live only in memory and start enabled
 * for the home, image and video pages. Each counter is a map from day to count; it is loaded
 * lazily from its own preference key and written back whenever recordDailyRequest increments it.
 * The day keys come from the same yyyy-MM-dd format on both the read and write paths.
 */
package com.velvatra.common.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 云控config
 */
object PhoneSuggestCloudConfig {

    // SP存储配置
    private const val SP_NAME = "filemanager_preferences"
    /**
     * Preference key for the stored config JSON, which loadConfig passes to Gson.
     */
    private const val KEY_PHONE_SUGGEST_CLOUD_CONTROL = "key_phone_suggest_cloud_config"
    /**
     * Each of these three preference keys holds a JSON object with one string field; that field
     * contains the serialized day-to-count map.
     */
    private const val KEY_PHONE_SUGGEST_HOME_COUNT = "key_phone_suggest_home_count"
    private const val KEY_PHONE_SUGGEST_VIDEO_COUNT = "key_phone_suggest_video_count"
    private const val KEY_PHONE_SUGGEST_IMAGE_COUNT = "key_phone_suggest_image_count"

    /**
     * These names are used twice: as keys in requestCounts and as the field names inside each
     * stored JSON object.
     */
    private const val KEY_TOTAL_REQUEST_HOME = "total_request_home" //每日总请求次数
    private const val KEY_TOTAL_REQUEST_VIDEO = "total_request_video" //每日总请求次数
    private const val KEY_TOTAL_REQUEST_IMAGE = "total_request_image" //每日总请求次数
    // 内存缓存
    private val config: CleanConfig by lazy { loadConfig() }
    /**
     * Only disablePageRecording changes this, and it swaps in a new map rather than editing the
     * current one.
     */
    private var pageRecordingSwitches: MutableMap<String, Boolean> = mutableMapOf(
        "home_page" to true,
        "image_page" to true,
        "video_page" to true
    )

    /**
     * 总请求次数统计
     */
    private val requestCounts: MutableMap<String, MutableMap<String, Int>> by lazy {
        // Built on first access, so each counter hits preferences once per process; later reads
        // and writes go through these in-memory maps.
        mutableMapOf(
            KEY_TOTAL_REQUEST_HOME to loadRequestCountMap(KEY_PHONE_SUGGEST_HOME_COUNT, KEY_TOTAL_REQUEST_HOME),
            KEY_TOTAL_REQUEST_IMAGE to loadRequestCountMap(KEY_PHONE_SUGGEST_IMAGE_COUNT, KEY_TOTAL_REQUEST_IMAGE),
            KEY_TOTAL_REQUEST_VIDEO to loadRequestCountMap(KEY_PHONE_SUGGEST_VIDEO_COUNT, KEY_TOTAL_REQUEST_VIDEO)
        )
    }

    // 读取配置
    fun readConfig(): CleanConfig {
        // Config is lazy, so the first call triggers loadConfig and later calls return that same
        // cached instance.
        FileLogger.debugWithTag(TAG, "getConfig ${GsonUtil.toJson2(config)}")
        return config
    }

    // 禁用指定页面记录
    fun disablePageRecording(pageKey: String) {
        // Copies the map, changes the copy, then reassigns the field. A map already obtained from
        // the field stays unchanged.
        val switches = pageRecordingSwitches.toMutableMap()
        switches[pageKey] = false
        FileLogger.debugWithTag(TAG, "$pageKey disablePageRecording")
        pageRecordingSwitches = switches
    }

    /**
     * 检查是否应该记录操作
     */
    fun shouldRecordPage(pageKey: String): Boolean {
        // A page key never registered counts as not recording.
        val shouldRecord = pageRecordingSwitches[pageKey] ?: false
        FileLogger.debugWithTag(TAG, "$pageKey shouldRecordPage: $shouldRecord")
        return shouldRecord
    }

    /**
     * 获取当天请求次数统计
     */
    fun getTodayRequestCount(pageType: String): Int {
        // The day key is built with the same pattern that recordDailyRequest writes, so lookups
        // find the stored entry.
        val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        val count = when (pageType) {
            "home_page" -> {
                requestCounts[KEY_TOTAL_REQUEST_HOME]?.get(currentDate) ?: 0
            }

            "video_page" -> {
                requestCounts[KEY_TOTAL_REQUEST_VIDEO]?.get(currentDate) ?: 0
            }

            "image_page" -> {
                requestCounts[KEY_TOTAL_REQUEST_IMAGE]?.get(currentDate) ?: 0
            }

            else -> {
                0
            }
        }
        FileLogger.debugWithTag(TAG, "$pageType getTodayRequestCount: $count")
        return count
    }

    /**
     * 获取HOME每天的请求次数
     */
    fun getHomeRequestCounts(): MutableMap<String, Int> {
        // Returns the live map held in requestCounts, not a copy. The empty fallback is not
        // stored.
        return requestCounts[KEY_TOTAL_REQUEST_HOME] ?: mutableMapOf()
    }

    /**
     * 获取IMAGE每天的请求次数
     */
    fun getImageRequestCounts(): MutableMap<String, Int> {
        return requestCounts[KEY_TOTAL_REQUEST_IMAGE] ?: mutableMapOf()
    }

    /**
     * 获取VIDEO每天的请求次数
     */
    fun getVideoRequestCounts(): MutableMap<String, Int> {
        return requestCounts[KEY_TOTAL_REQUEST_VIDEO] ?: mutableMapOf()
    }

    /**
     * 从SP加载配置，如果没有则使用默认配置
     */
    private fun loadConfig(): CleanConfig {
        // A missing preference value or a Gson null result gives a default CleanConfig. Any
        // exception also gives a default.
        return try {
            var loaded: CleanConfig? = PreferenceUtils.getString(SP_NAME, KEY_PHONE_SUGGEST_CLOUD_CONTROL)
                ?.let {
                    FileLogger.infoWithTag(TAG, "Load config from SP $it")
                    Gson().fromJson(it, CleanConfig::class.java)
                }
            if (loaded == null) {
                loaded = CleanConfig()
                FileLogger.infoWithTag(TAG, "Load default config ${GsonUtil.toJson2(loaded)}")
            }
            loaded
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(TAG, "Load config failed", e)
            CleanConfig()
        }
    }

    /**
     * 解析大小字符串为字节数
     */
    fun parseSizeToBytes(sizeString: String, defaultBytes: Long): Long {
        val cleanString = sizeString.trim()
        FileLogger.debugWithTag(TAG, "sizeString: ${sizeString}")

        // Only the leading digits count. For "512 MB" the number is 512 and the unit is "MB",
        // giving 512*1024*1024 = 536870912 bytes.
        val numStr = cleanString.takeWhile { it.isDigit() }
        FileLogger.debugWithTag(TAG, "numStr: ${numStr}")
        
        // Input with no leading digit, such as "MB" or an empty string, returns defaultBytes.
        if (numStr.isEmpty()) return defaultBytes
        
        val number = numStr.toLong()

        // The unit is uppercased, so "mb" matches too. A bare number like "100" leaves an empty
        // unit and returns defaultBytes.
        val unit = cleanString.substring(numStr.length).trim().uppercase()
        val sizeString = when {
            unit.contains("GB") -> number * 1024 * 1024 * 1024
            unit.contains("MB") -> number * 1024 * 1024
            unit.contains("KB") -> number * 1024
            else -> defaultBytes
        }
        
        FileLogger.debugWithTag(TAG, "sizeString: $sizeString bytes")
        return sizeString
    }


    /**
     * 加载每日请求次数统计
     */
    private fun loadRequestCountMap(spKey: String, jsonKey: String, defaultJson: String = "{}"): MutableMap<String, Int> {
        return try {
            // The stored object's field is itself a JSON string, so it is read with optString and
            // parsed a second time by Gson. A missing or unreadable value yields an empty map.
            val json = PreferenceUtils.getString(SP_NAME, spKey) ?: defaultJson
            Gson().fromJson<MutableMap<String, Int>>(
                JSONObject(json).optString(jsonKey, defaultJson),
                object : TypeToken<MutableMap<String, Int>>() {}.type
            ) ?: mutableMapOf()
        } catch (e: Throwable) {
            mutableMapOf()
        }
    }

    /**
     * 保存JSON值到SharedPreferences
     */
    private fun saveJsonValue(spKey: String, jsonKey: String, value: Any) {
        // Rereads the stored object and sets only jsonKey, so any other fields already in it are
        // kept.
        val json = PreferenceUtils.getString(SP_NAME, spKey)
        val jsonStr = if (!json.isNullOrEmpty() && json.isNotEmpty()) {
            JSONObject(json).apply { put(jsonKey, value) }.toString()
        } else {
            JSONObject().apply { put(jsonKey, value) }.toString()
        }
        PreferenceUtils.putValue(SP_NAME, spKey, jsonStr)
    }

    /**
     * 记录当天的请求次数
     */
    fun recordDailyRequest(pageType: String) {
        // The counts are keyed by the device's local calendar day.
        val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        when (pageType) {
            "home_page" -> {
                val newMap = mutableMapOf<String,Int>()
                // Starts from the cached count for today, or 0. Each branch then saves a new map
                // that holds only today's entry. For example, a count of 3 becomes {today: 4}.
                val todayCount = getHomeRequestCounts()[currentDate] ?: 0
                newMap[currentDate] = todayCount + 1
                saveHomeRequestCounts(newMap)
                FileLogger.debugWithTag(TAG,"$pageType recordDailyRequest: ${getHomeRequestCounts()}")
            }

            "image_page" -> {
                val newMap = mutableMapOf<String,Int>()
                val todayCount = getImageRequestCounts()[currentDate] ?: 0
                newMap[currentDate] = todayCount + 1
                saveImageRequestCounts(newMap)
                FileLogger.debugWithTag(TAG,"$pageType recordDailyRequest: ${getImageRequestCounts()}")
            }

            "video_page" -> {
                val newMap = mutableMapOf<String,Int>()
                val todayCount = getVideoRequestCounts()[currentDate] ?: 0
                newMap[currentDate] = todayCount + 1
                saveVideoRequestCounts(newMap)
                FileLogger.debugWithTag(TAG,"$pageType recordDailyRequest: ${getVideoRequestCounts()}")
            }
            else -> {
                //未知类型
            }
        }

    }

    /**
     * 保存HOME页面请求统计
     */
    private fun saveHomeRequestCounts(counts: MutableMap<String, Int>) {
        // The in-memory map is updated before the write, so readers in this process see the new
        // count even before it is persisted. The map is stored as a JSON string inside the object
        // under the home count key.
        requestCounts[KEY_TOTAL_REQUEST_HOME] = counts
        val json = Gson().toJson(counts)
        saveJsonValue(KEY_PHONE_SUGGEST_HOME_COUNT, KEY_TOTAL_REQUEST_HOME, json)
    }

    /**
     * 保存IMAGE页面请求统计
     */
    private fun saveImageRequestCounts(counts: MutableMap<String, Int>) {
        // Same two-step save as the home counter, using the image keys.
        requestCounts[KEY_TOTAL_REQUEST_IMAGE] = counts
        val json = Gson().toJson(counts)
        saveJsonValue(KEY_PHONE_SUGGEST_IMAGE_COUNT, KEY_TOTAL_REQUEST_IMAGE, json)
    }

    /**
     * 保存VIDEO页面请求统计
     */
    private fun saveVideoRequestCounts(counts: MutableMap<String, Int>) {
        // Same two-step save as the home counter, using the video keys.
        requestCounts[KEY_TOTAL_REQUEST_VIDEO] = counts
        val json = Gson().toJson(counts)
        saveJsonValue(KEY_PHONE_SUGGEST_VIDEO_COUNT, KEY_TOTAL_REQUEST_VIDEO, json)
    }

    // 标签常量
    private const val TAG = "PhoneSuggestCloudConfig"
}
