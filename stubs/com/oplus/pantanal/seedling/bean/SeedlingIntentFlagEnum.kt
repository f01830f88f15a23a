/*
 * Stand-in for the phone maker's system-card SDK (com.oplus.pantanal.seedling; no registry serves
 * it): whether a seedling intent starts or ends a live card.
 */
package com.oplus.pantanal.seedling.bean

enum class SeedlingIntentFlagEnum(val flag: Int) {
    START(1),
    END(2)
}
