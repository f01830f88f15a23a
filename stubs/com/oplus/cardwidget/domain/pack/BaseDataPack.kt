/*
 * Stand-in for the phone maker's card SDK class com.oplus.cardwidget.domain.pack.BaseDataPack (no
 * registry serves it): the data a card provider sends to the launcher's card host. Written from its
 * callers: a pack fills a DSLCoder with the properties of the card's views.
 */
package com.oplus.cardwidget.domain.pack

import com.oplus.smartenginehelper.dsl.DSLCoder

abstract class BaseDataPack {

    /** Sets the card's view properties on [coder]; false when there is nothing to send. */
    abstract fun onPack(coder: DSLCoder): Boolean

    /** The view properties as the card host reads them, or null when [onPack] declined. */
    fun pack(): String? {
        val coder = DSLCoder()
        return if (onPack(coder)) coder.toString() else null
    }
}
