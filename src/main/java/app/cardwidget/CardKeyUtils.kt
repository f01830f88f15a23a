package app.cardwidget

import com.oplus.pantanal.seedling.bean.SeedlingCard

fun SeedlingCard.getCardKey(): String {
    // Joins id and index with '&', e.g. id 7 and index 2 give "7&2".
    return """${cardId}&${cardIndex}"""
}
