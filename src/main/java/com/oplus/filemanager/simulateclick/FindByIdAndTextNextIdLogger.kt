package com.oplus.filemanager.simulateclick

import accessibility.selector.SimulateClickLog

/** Logs each id of an action's id chain that a lookup by id and text falls back to. */
object FindByIdAndTextNextIdLogger {
    fun logFindByIdAndTextNext(nextId: String) {
        SimulateClickLog.debug("UiSelector", "findByIdAndText: try next id $nextId")
    }
}
