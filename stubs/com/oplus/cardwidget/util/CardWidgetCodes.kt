/*
 * Stand-in for the phone maker's card SDK helpers com.oplus.cardwidget.util (no registry serves
 * them). A card's widget code is "type&id&host" (LabelCardSettingViewModel builds it so).
 */
package com.oplus.cardwidget.util

private fun part(widgetCode: String, index: Int): Int =
    widgetCode.split("&").getOrNull(index)?.trim()?.toIntOrNull() ?: -1

/** The card type in [widgetCode]; -1 when the code has none. */
fun getCardType(widgetCode: String): Int = part(widgetCode, 0)

/** The card id in this widget code; -1 when it has none. */
fun String.getCardId(): Int = part(this, 1)

/** The id of the host showing the card in this widget code; -1 when it has none. */
fun String.getHostId(): Int = part(this, 2)
