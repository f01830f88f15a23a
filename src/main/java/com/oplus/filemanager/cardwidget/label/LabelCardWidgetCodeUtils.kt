/*
 * Keeps each label card's state as a Gson-serialized CardCache in one preferences file keyed by
 * widget code, with an in-memory list mirroring it. Each write goes to preferences first and then
 * calls refreshCacheList, which rebuilds the list from all stored entries. getCacheByWidgetCode
 * reads preferences directly instead of the list. One shared instance is created lazily through
 * getInstance.
 */
package com.oplus.filemanager.cardwidget.label

import com.velvatra.common.AppContext
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.SettingsUtils
import com.google.gson.Gson
import com.oplus.cardwidget.util.getCardId
import com.oplus.cardwidget.util.getHostId
import v8.CardCache

class LabelCardWidgetCodeUtils {
    /**
     * Rebuilt wholesale by refreshCacheList. getCacheList treats an empty list as not yet loaded.
     */
    private val cache = ArrayList<CardCache>()


      fun resolveHostId(widgetCode: String): Int = widgetCode.getHostId()


    fun resolveCardId(widgetCode: String): Int = widgetCode.getCardId()


    fun getCacheByWidgetCode(widgetCode: String): CardCache? {
        val json = PreferencesUtils.getString(CARD_PREFERENCES_LABLE, widgetCode)
        Logger.debug("LabelCardWidgetCodeUtils", "getCacheByWidgetCode json：$json")
        if (json == null || json.isEmpty()) {
            return null
        } else {
            
            // The widgetCode field is then overwritten with the preference key, so the returned
            // object always carries the code it was looked up by.
            val cardCache = Gson().fromJson<CardCache>(json, CardCache::class.java)
            cardCache.widgetCode = widgetCode
            return cardCache
        } 
       
    }

    fun saveCard(widgetCode: String, data: CardCache) {
        Logger.debug("LabelCardWidgetCodeUtils", "saveCard widgetCode：$widgetCode  data:$data")
        // Records an add-to-launcher event on every save, including the blank entry written by
        // ensureCardSaved.
        SettingsUtils.recordEvent(AppContext.getContext(), "add_labelcard_to_launcher_success")
        val json = Gson().toJson(data)
        PreferencesUtils.put(CARD_PREFERENCES_LABLE, widgetCode, json)
        refreshCacheList()
    }

    fun deleteCard(widgetCode: String) {
        Logger.debug("LabelCardWidgetCodeUtils", "deleteCard widgetCode：$widgetCode ")
        val edit =
            PreferencesUtils.getPreferences(CARD_PREFERENCES_LABLE)?.edit()
        edit?.remove(widgetCode)
        edit?.apply()
        refreshCacheList()
    }

    fun switchLabel(widgetCode: String, labelId: Long) {
        Logger.debug(
            "LabelCardWidgetCodeUtils", "switchLabel widgetCode:$widgetCode  labelId:$labelId "
        )
        // Type 1 marks a chosen label, so refreshOnResume then loads the card by this labelId
        // instead of showing the no-labels layout.
        val cardCache = CardCache(widgetCode, labelId, type = 1)
        val json = Gson().toJson(cardCache)
        PreferencesUtils.put(CARD_PREFERENCES_LABLE, widgetCode, json)
        refreshCacheList()
    }
    fun deleteCardLabel(widgetCode: String, labelId: Long) {
        Logger.debug(
            "LabelCardWidgetCodeUtils", "deleteCardLabel widgetCode:$widgetCode  labelId:$labelId"
        )
        PreferencesUtils.put(CARD_PREFERENCES_LABLE, widgetCode, null)
        refreshCacheList()
    }

    /**
     * Does not reload afterwards; the emptied list makes the next getCacheList read preferences
     * again.
     */
    fun clearAll() {
        cache.clear()
        PreferencesUtils.getPreferences(CARD_PREFERENCES_LABLE)?.edit()?.clear()?.apply()
        Logger.debug("LabelCardWidgetCodeUtils", "clearAll ")
    }


    private fun refreshCacheList() {
        cache.clear()
        val preferences = PreferencesUtils.getPreferences(CARD_PREFERENCES_LABLE)
        val allCard =
            preferences?.all ?: return
        // Entries whose stored string is null or empty are skipped, so they do not appear in the
        // list.
        for (item in allCard) {
            val cardJsonStr = preferences.getString(item.key, null)
            Logger.debug(
                "LabelCardWidgetCodeUtils", "refreshCacheList all:" + allCard.size + " ${item.key} => $cardJsonStr"
            )
            if (!cardJsonStr.isNullOrEmpty()) {
                val cardCache = Gson().fromJson<CardCache>(
                    cardJsonStr, CardCache::class.java
                )
                cardCache?.widgetCode = item.key
                cache.add(cardCache)
            }
        }
    }

    fun getCacheList(): List<CardCache> {
        // Returns the internal list itself. When no cards are saved the list stays empty, so every
        // call rereads preferences.
        if (cache.isNotEmpty()) {
            return cache
        }
        refreshCacheList()
        return cache
    }

    companion object {
        private const val CARD_PREFERENCES_LABLE = "filemanager_label_card"

        private val instance: Lazy<LabelCardWidgetCodeUtils> =
            lazy { LabelCardWidgetCodeUtils() }

        fun getInstance(): LabelCardWidgetCodeUtils {
            return instance.value
        }
    }
}
