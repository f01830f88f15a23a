/*
 * Text lines for a card body, empty by default.
 */
package com.oplus.interconnect.share.sdk.data

data class CardContent (
    val textLines: List<TextLine> = emptyList()
)
