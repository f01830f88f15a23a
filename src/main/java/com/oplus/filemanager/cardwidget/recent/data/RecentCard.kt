/*
 * Models one card instance by its id, raw size code, name and type, and derives a compact size
 * value from the size code.
 */
package com.oplus.filemanager.cardwidget.recent.data

import androidx.annotation.Keep

import com.oplus.pantanal.seedling.bean.SeedlingCardSizeEnum

@Keep
data class RecentCard(
    var cardId: String,
    var cardSize: Int,
    var name: String = "",
    var type: Int = 1003,
) {

    companion object {
        private const val LARGE_CARD_SIZE: Int = 10
        private const val MIDDLE_CARD_SIZE: Int = 4

        /**
         * 卡片默认type
         */
        const val DEFAULT_TYPE: Int = -1

    }

    /**
     * 卡片大小
     */
    val size: Int
        get() = if (isLargeCard()) LARGE_CARD_SIZE else MIDDLE_CARD_SIZE

    /**
     * 是否大卡
     */
    private fun isLargeCard(): Boolean {
        // Only FourXFour's code gives 10; every other code, unknown ones included, gives 4.
        return cardSize == SeedlingCardSizeEnum.FourXFour.sizeCode
    }
}
