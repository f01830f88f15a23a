package com.oplus.filemanager.simulateclick

import accessibility.selector.SimulateClickLog

/** Logs each id of an action's id chain that a lookup by id falls back to. */
object FindByIdNextIdLogger {
    fun logFindByIdNext(nextId: String) {
        SimulateClickLog.debug("UiSelector", "findById: try next id $nextId")
    }
}
