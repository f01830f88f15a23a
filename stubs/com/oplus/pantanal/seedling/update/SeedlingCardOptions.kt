/*
 * Stand-in for the phone maker's system-card SDK (com.oplus.pantanal.seedling; no registry serves
 * it): how the host shows the data sent with it (the card page, status bar, reminder, and the
 * notifications the card replaces).
 */
package com.oplus.pantanal.seedling.update

data class SeedlingCardOptions(
    var pageId: String? = null,
    var requestHideStatusBar: Boolean = false,
    var remindType: Int = 0,
    var notificationIdList: List<Int>? = null,
)
