/*
 * Stand-in for the phone maker's card SDK class com.oplus.cardwidget.domain.action.CardWidgetAction
 * (no registry serves it). The launcher's card host is another program; here the commands a card
 * provider sends it are kept per card (widget code), where the host stand-in reads them back.
 */
package com.oplus.cardwidget.domain.action

import android.content.Context
import com.oplus.cardwidget.domain.pack.BaseDataPack
import java.util.concurrent.ConcurrentHashMap

object CardWidgetAction {

    /** What the host holds for one card: its layout file and the last data sent for it. */
    data class CardState(val layoutName: String?, val data: String?)

    private val cards = ConcurrentHashMap<String, CardState>()

    /** Tells the host to draw the card [widgetCode] with the layout file [layoutName]. */
    @JvmStatic
    fun switchLayoutCommand(widgetCode: String, layoutName: String) {
        cards.compute(widgetCode) { _, old -> CardState(layoutName, old?.data) }
    }

    /** Packs [dataPack] and sends it to the card [widgetCode], keeping the card's layout. */
    @JvmStatic
    fun postUpdateCommand(context: Context, dataPack: BaseDataPack, widgetCode: String) {
        val data = dataPack.pack() ?: return
        cards.compute(widgetCode) { _, old -> CardState(old?.layoutName, data) }
    }

    /** Packs [dataPack] and sends it to the card [widgetCode] together with its layout file. */
    @JvmStatic
    fun postUpdateCommand(dataPack: BaseDataPack, widgetCode: String, layoutName: String) {
        val data = dataPack.pack() ?: return
        cards[widgetCode] = CardState(layoutName, data)
    }

    /** The card as the host last received it, or null when nothing was sent for it. */
    @JvmStatic
    fun cardState(widgetCode: String): CardState? = cards[widgetCode]

    /** The host forgets a card it removed. */
    @JvmStatic
    fun removeCard(widgetCode: String) {
        cards.remove(widgetCode)
    }
}
