/*
 * Holds extra button key-value strings, empty by default, for a card.
 */
package com.oplus.interconnect.share.sdk.data

data class ButtonOptions(
    val buttonExtras: Map<String, String> = emptyMap()
)
