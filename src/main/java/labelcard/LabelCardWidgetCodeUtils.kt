/*
 * Stores one JSON record per card widget code in the "filemanager_label_card" preferences, using
 * Gson, and keeps an in-memory list that mirrors those records. Every write (saveCard,
 * switchLabel, deleteCardLabel, deleteCard) is followed by refreshCacheList, which rebuilds the
 * list from all stored entries. The per-widget getters skip the list and read preferences
 * directly. The class is used as a single lazily created instance.
 */
package labelcard

import android.content.Context
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.TrackingUtils
import com.google.gson.Gson
import com.oplus.cardwidget.util.getCardId
import com.oplus.cardwidget.util.getHostId
import app.label.LabelCardCacheData

class LabelCardWidgetCodeUtils {

    companion object {
        val instance: LabelCardWidgetCodeUtils by lazy {
            LabelCardWidgetCodeUtils()
        }
    }

    /**
     * Mirror of the preference entries; it is rebuilt by refreshCacheList and reloaded by
     * getCacheList whenever it is empty.
     */
    private val cards = mutableListOf<LabelCardCacheData>()

    /**
     * Both id getters delegate to the card widget library's String extensions on the widget code.
     */
    fun getCardId(widgetCode: String): Int {
        return widgetCode.getCardId()
    }

    fun getHostId(widgetCode: String): Int {
        return widgetCode.getHostId()
    }

    //保存卡片
    fun saveCard(widgetCode: String, data: LabelCardCacheData) {
        Logger2.debugWithTag("LabelCardWidgetCodeUtils", "saveCard widgetCode：$widgetCode  data:$data")
        // A tracking event is reported on every save, including the placeholder entry from
        // ensureCardSaved.
        TrackingUtils.reportSimpleEvent(MyApplication.appContext,"add_labelcard_to_launcher_success")
        PreferenceUtils.putValue("filemanager_label_card",widgetCode,Gson().toJson(data))
        refreshCacheList()
    }

    //删除卡片
    fun deleteCard(widgetCode: String) {
        Logger2.debugWithTag("LabelCardWidgetCodeUtils", "deleteCard widgetCode：$widgetCode ")
        // If preferences are unavailable, nothing is removed, but the list is still rebuilt.
        val preferences = PreferenceUtils.getAppPreferences("filemanager_label_card")
        val editor = preferences?.edit()
        editor?.remove(widgetCode)
        editor?.apply()
        refreshCacheList()
    }


    fun getCacheList(): List<LabelCardCacheData> {
        // When no cards are stored, the list stays empty, so every call reads preferences again.
        if (cards.isNotEmpty()) {
            return cards
        }
        refreshCacheList()
        return cards
    }

    //移除缓存记录
    fun clearAll() {
        // Clears both the memory list and the persisted entries.
        cards.clear()
        val preferences = PreferenceUtils.getAppPreferences("filemanager_label_card")
        preferences?.edit()?.clear()?.apply()
        Logger2.debugWithTag("LabelCardWidgetCodeUtils", "clearAll ")
    }

    //刷新缓存
    fun refreshCacheList() {
        cards.clear()
        val preferences = PreferenceUtils.getAppPreferences("filemanager_label_card")
        // Missing preferences leave the list empty.
        val cacheData = preferences?.all
            ?: return
        val iteratorWallpaper =
            cacheData.entries.iterator()
        while (iteratorWallpaper.hasNext()) {
            val entry = iteratorWallpaper.next()
            val json = preferences.getString(entry.key, null)

            Logger2.debugWithTag("LabelCardWidgetCodeUtils","refreshCacheList all:${cacheData.size} ${entry.key} => $json")

            // Keys whose value reads back as null or empty are skipped and not added to the list.
            if (json.isNullOrEmpty()) {
                continue
            }
            val cacheData =
                Gson().fromJson<LabelCardCacheData>(json, LabelCardCacheData::class.java)
            // The preference key overrides any widget code inside the JSON.
            cacheData?.widgetCode = entry.key
            cards.add(cacheData)
        }

    }

    fun switchLabel(widgetCode: String, labelId: Long) {
        Logger2.debugWithTag("LabelCardWidgetCodeUtils", "switchLabel widgetCode:$widgetCode  labelId:$labelId ")
        // Status 1 marks a chosen label; refreshOnResume treats any status other than 0 as
        // selected.
        PreferenceUtils.putValue(
            "filemanager_label_card",
            widgetCode,
            Gson().toJson(LabelCardCacheData(widgetCode, labelId, 1))
        )
        refreshCacheList()
    }

    fun deleteCardLabel(widgetCode: String, labelId: Long) {
        Logger2.debugWithTag(
            "LabelCardWidgetCodeUtils",
            "deleteCardLabel widgetCode:$widgetCode  labelId:$labelId"
        )
        // The labelId is only logged; the stored value for the widget code is replaced with null.
        PreferenceUtils.putValue("filemanager_label_card", widgetCode, null)
        refreshCacheList()
    }

    //获取缓存用WidgetCode
    fun getCacheByWidgetCode(widgetCode: String): LabelCardCacheData? {
        // Returns null for a missing or empty value and sets widgetCode from the argument;
        // getCacheWithContext does the same but reads through the given context.
        val json = PreferenceUtils.getString("filemanager_label_card", widgetCode)
        Logger2.debugWithTag("LabelCardWidgetCodeUtils", "getCacheByWidgetCode json：$json")
        return if (json.isNullOrEmpty()) {
            null
        } else {
            val cacheData = Gson().fromJson<LabelCardCacheData>(json, LabelCardCacheData::class.java)
            cacheData.widgetCode = widgetCode
            cacheData
        }
    }

    //获取缓存用WidgetCode
    fun getCacheWithContext(context: Context,widgetCode: String): LabelCardCacheData? {
        val json = PreferenceUtils.getStringFrom(context,"filemanager_label_card",widgetCode)
        Logger2.debugWithTag("LabelCardWidgetCodeUtils", "getCacheByWidgetCode json：$json")
        return if (json.isNullOrEmpty()) {
            null
        } else {
            val cacheData = Gson().fromJson<LabelCardCacheData>(json, LabelCardCacheData::class.java)
            cacheData.widgetCode = widgetCode
            cacheData
        }
    }
}
