/*
 * Keeps recent-file card records as JSON strings in the "filemanager_recent_card" preferences
 * file, keyed by card ID, and mirrors them in an in-memory list. saveCard, switchCategory and
 * deleteCardById each change the preferences and then rebuild the whole list from the file through
 * refreshCacheList. Single-card reads go straight to preferences. getCacheLists serves the list
 * and rebuilds it only when it is empty. Records read back always take their cardId from the
 * preference key, not from the stored JSON.
 */
package app.cardwidget

import android.content.Context
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PreferencesUtils
import com.google.gson.Gson
import com.oplus.filemanager.cardwidget.recent.data.RecentCard

class RecentCardUtils {
    companion object {
        val instance: RecentCardUtils by lazy {
            RecentCardUtils()
        }

        private const val RECENT_CARD_PREFERENCES = "filemanager_recent_card"
    }


    /**
     * Cleared and refilled in place by refreshCacheList and returned as-is by getCacheLists, so a
     * caller holding the returned list sees later rebuilds.
     */
    private val cacheRecentLists = ArrayList<RecentCard>()

    /**
     * 添加一条数据至缓存
     */
    fun saveCard(data: RecentCard) {
        FileLogger.d("RecentCardUtils", "saveCard -> data = $data")
        PreferencesUtils.putValue(RECENT_CARD_PREFERENCES, data.cardId, Gson().toJson(data))

        refreshCacheList()
    }

    /**
     * 选择某个卡片分类
     */
    fun switchCategory(cardId: String, selectType: Int, name: String) {
        val recentData = getCardById(cardId)
        FileLogger.d(
            "RecentCardUtils",
            "switchCategory -> cardId = $cardId ; type = $selectType ; recentData = $recentData"
        )
        // When no record exists for cardId, nothing is written, but the list is still rebuilt.
        recentData?.type = selectType
        recentData?.name = name
        recentData?.let { PreferencesUtils.putValue(RECENT_CARD_PREFERENCES, cardId, Gson().toJson(it)) }

        refreshCacheList()
    }

    /**
     * 删除某个卡片
     */
    fun deleteCardById(id: String) {
        FileLogger.d("RecentCardUtils", "deleteCardById -> id = $id")
        val preferences = PreferencesUtils.getAppPreferences(RECENT_CARD_PREFERENCES)
        val editor = preferences?.edit()
        editor?.remove(id)
        editor?.apply()

        refreshCacheList()
    }

    /**
     * 根据卡片ID获取指定卡片的数据
     */
    fun getCardById(cardId: String): RecentCard? {
        val context = MyApplication.getAppContext()
        return getCacheCardDataByCardId(context, cardId)
    }

    /**
     * 获取指定card
     *
     */
    fun getCacheCardDataByCardId(context: Context, cardId: String): RecentCard? {
        val json = PreferencesUtils.getStringFrom(context, RECENT_CARD_PREFERENCES, cardId)
        FileLogger.d(
            "RecentCardUtils",
            "getCacheCardDataByCardId -> cardId = $cardId; json = $json"
        )
        if (json.isNullOrEmpty()) {
            return null
        }

        val cache = Gson().fromJson(json, RecentCard::class.java)
        // The key overrides whatever cardId the JSON held, matching refreshCacheList.
        cache.cardId = cardId
        return cache
    }

    fun getCacheLists(): List<RecentCard> {
        // An empty list also results when the preferences file has no usable entries, in which
        // case every call rereads preferences.
        if(cacheRecentLists.isNotEmpty()) {
            FileLogger.d("RecentCardUtils", "getCacheLists -> cacheRecentLists = $cacheRecentLists")
            return cacheRecentLists
        }

        refreshCacheList()
        return cacheRecentLists
    }

    /**
     * 根据缓存SP文件重新刷新一次缓存
     *
     */
    private fun refreshCacheList() {
        cacheRecentLists.clear()
        val preferences = PreferencesUtils.getAppPreferences(RECENT_CARD_PREFERENCES)
        // If the preferences are unavailable, the list is left empty.
        val all = preferences?.all ?: return
        all.forEach { (key, _) ->
            val dataJson = preferences.getString(key, null)
            FileLogger.d(
                "RecentCardUtils",
                "refreshCacheList -> all = ${all.size} ; key = $key; dataJson = $dataJson"
            )
            // Absent or empty values are skipped, so such keys never appear in the list.
            if (!dataJson.isNullOrEmpty()) {
                val data = Gson().fromJson(dataJson, RecentCard::class.java)
                data.cardId = key
                cacheRecentLists.add(data)
            }
        }
    }

}
