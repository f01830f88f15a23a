/*
 * Stand-in for the phone maker's system-card SDK (com.oplus.pantanal.seedling; no registry serves
 * it): a request to the system card host to start or end a live card for [action].
 */
package com.oplus.pantanal.seedling.bean

import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

data class SeedlingIntent(
    val action: String,
    val flag: SeedlingIntentFlagEnum = SeedlingIntentFlagEnum.START,
    val data: JSONObject? = null,
    val options: SeedlingCardOptions? = null,
)
