package com.oplus.filemanager.simulateclick

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Turns the engine's debug scripts on or off from a broadcast's "enable" extra.
 */
class SimulateClickReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SimulateClickManager.setEnableDebugScripts(intent.getBooleanExtra("enable", false))
    }
}
