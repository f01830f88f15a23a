/*
 * Builds a card's string key as its cardId and cardIndex joined by "&".
 */
package app.cardwidget

import com.oplus.pantanal.seedling.bean.SeedlingCard

object CardKeyUtils {
    @JvmStatic
    fun getCardKey(card: SeedlingCard): String {
        return """${card.cardId}&${card.cardIndex}"""
    }
}
