/*
 * Stand-in for the phone maker's system-card SDK (com.oplus.pantanal.seedling; no registry serves
 * it): one card the system card host shows. The host is another program; it names a card by the
 * provider's service, the card id and the card's index, with its size.
 */
package com.oplus.pantanal.seedling.bean

import android.os.Bundle

data class SeedlingCard(
    val serviceId: String,
    val cardId: Int,
    val cardIndex: Int,
    val size: SeedlingCardSizeEnum,
) {
    /** The card's whole name: service, id and index. */
    val seedlingCardId: String
        get() = "$serviceId&$cardId&$cardIndex"

    fun toBundle(): Bundle = Bundle().apply {
        putString(KEY_SERVICE_ID, serviceId)
        putInt(KEY_CARD_ID, cardId)
        putInt(KEY_CARD_INDEX, cardIndex)
        putInt(KEY_SIZE, this@SeedlingCard.size.sizeCode)
    }

    companion object {
        const val KEY_SERVICE_ID = "serviceId"
        const val KEY_CARD_ID = "cardId"
        const val KEY_CARD_INDEX = "cardIndex"
        const val KEY_SIZE = "size"

        @JvmStatic
        fun fromBundle(bundle: Bundle): SeedlingCard = SeedlingCard(
            bundle.getString(KEY_SERVICE_ID) ?: "",
            bundle.getInt(KEY_CARD_ID),
            bundle.getInt(KEY_CARD_INDEX),
            SeedlingCardSizeEnum.of(bundle.getInt(KEY_SIZE))
        )
    }
}
