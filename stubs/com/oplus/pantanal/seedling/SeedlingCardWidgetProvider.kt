/*
 * Stand-in for the phone maker's system-card SDK class
 * com.oplus.pantanal.seedling.SeedlingCardWidgetProvider (no registry serves it). A system card
 * provider is a ContentProvider; the system card host, another program, reaches it through
 * call(method, null, extras) where extras name the card (SeedlingCard.toBundle) and, for
 * onUpdateData, carry the update under "data".
 */
package com.oplus.pantanal.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONObject

abstract class SeedlingCardWidgetProvider : ContentProvider() {

    abstract fun onCardCreate(context: Context, card: SeedlingCard)

    abstract fun onCardObserve(context: Context, cards: List<SeedlingCard>)

    abstract fun onDestroy(context: Context, card: SeedlingCard)

    abstract fun onHide(context: Context, card: SeedlingCard)

    abstract fun onShow(context: Context, card: SeedlingCard)

    abstract fun onSubscribed(context: Context, card: SeedlingCard)

    abstract fun onUnSubscribed(context: Context, card: SeedlingCard)

    abstract fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle)

    /** Sends [data] to [card]. */
    fun updateData(card: SeedlingCard, data: JSONObject, options: SeedlingCardOptions?) {
        SeedlingTool.updateData(card, data, options)
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        extras ?: return null
        if (method == METHOD_CARD_OBSERVE) {
            val cards = extras.getParcelableArrayList(KEY_CARDS, Bundle::class.java)
                ?.map { SeedlingCard.fromBundle(it) } ?: emptyList()
            onCardObserve(context, cards)
            return Bundle()
        }
        val card = SeedlingCard.fromBundle(extras)
        when (method) {
            METHOD_CARD_CREATE -> onCardCreate(context, card)
            METHOD_DESTROY -> onDestroy(context, card)
            METHOD_HIDE -> onHide(context, card)
            METHOD_SHOW -> onShow(context, card)
            METHOD_SUBSCRIBED -> {
                SeedlingTool.onCardSubscribed(card, true)
                onSubscribed(context, card)
            }
            METHOD_UNSUBSCRIBED -> {
                onUnSubscribed(context, card)
                SeedlingTool.onCardSubscribed(card, false)
            }
            METHOD_UPDATE_DATA -> onUpdateData(context, card, extras.getBundle(KEY_DATA) ?: Bundle())
            else -> return null
        }
        return Bundle()
    }

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
    ): Int = 0

    companion object {
        const val METHOD_CARD_CREATE = "onCardCreate"
        const val METHOD_CARD_OBSERVE = "onCardObserve"
        const val METHOD_DESTROY = "onDestroy"
        const val METHOD_HIDE = "onHide"
        const val METHOD_SHOW = "onShow"
        const val METHOD_SUBSCRIBED = "onSubscribed"
        const val METHOD_UNSUBSCRIBED = "onUnSubscribed"
        const val METHOD_UPDATE_DATA = "onUpdateData"
        const val KEY_CARDS = "cards"
        const val KEY_DATA = "data"
    }
}
