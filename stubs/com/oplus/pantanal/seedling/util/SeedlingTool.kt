/*
 * Stand-in for the phone maker's system-card SDK (com.oplus.pantanal.seedling; no registry serves
 * it). The system card host is another program; here the data sent to each card and the seedling
 * intents sent to the host are kept where the host stand-in reads them back.
 */
package com.oplus.pantanal.seedling.util

import android.content.Context
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object SeedlingTool {

    /** What the host holds for one card: the last data and how to show it. */
    data class CardData(val data: JSONObject, val options: SeedlingCardOptions?)

    private val subscribed = CopyOnWriteArrayList<SeedlingCard>()
    private val cardData = ConcurrentHashMap<String, CardData>()
    private val intents = CopyOnWriteArrayList<SeedlingIntent>()

    /** Sends [data] to [card]. */
    @JvmStatic
    @JvmOverloads
    fun updateData(card: SeedlingCard, data: JSONObject, options: SeedlingCardOptions? = null) {
        cardData[card.seedlingCardId] = CardData(data, options)
    }

    /** Sends [data] to every subscribed card of [card]'s service. */
    @JvmStatic
    @JvmOverloads
    fun updateAllCardData(card: SeedlingCard, data: JSONObject, options: SeedlingCardOptions? = null) {
        val cards = subscribed.filter { it.serviceId == card.serviceId }.ifEmpty { listOf(card) }
        cards.forEach { updateData(it, data, options) }
    }

    /** Hands [intent] to the host, which answers through [callBack]. */
    @JvmStatic
    fun sendSeedling(context: Context, intent: SeedlingIntent, callBack: IIntentResultCallBack?) {
        intents.add(intent)
        callBack?.onIntentResult(intent.action, intent.flag.flag, true)
        callBack?.onIntentResultCodeCallBack(intent.action, intent.flag.flag, 0)
    }

    /** The card host: a card it subscribed or let go of. */
    @JvmStatic
    fun onCardSubscribed(card: SeedlingCard, isSubscribed: Boolean) {
        subscribed.remove(card)
        if (isSubscribed) subscribed.add(card) else cardData.remove(card.seedlingCardId)
    }

    /** The card host: the data [card] last received, or null. */
    @JvmStatic
    fun cardData(card: SeedlingCard): CardData? = cardData[card.seedlingCardId]

    /** The card host: the seedling intents it received, oldest first. */
    @JvmStatic
    fun sentIntents(): List<SeedlingIntent> = intents.toList()
}
