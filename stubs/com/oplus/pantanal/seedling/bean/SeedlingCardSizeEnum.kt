/*
 * Stand-in for the phone maker's system-card SDK (com.oplus.pantanal.seedling; no registry serves
 * it): the sizes a system card comes in, by the code the host sends.
 */
package com.oplus.pantanal.seedling.bean

enum class SeedlingCardSizeEnum(val sizeCode: Int) {
    TwoXTwo(1),
    FourXTwo(2),
    FourXFour(3);

    companion object {
        @JvmStatic
        fun of(sizeCode: Int): SeedlingCardSizeEnum = values().firstOrNull { it.sizeCode == sizeCode } ?: FourXTwo
    }
}
