package com.heytap.common.iinterface

/* Stand-in for the vendor network SDK's speed callback: told the measured speeds, bytes per second. */
interface SpeedListener {
    fun onSpeedChanged(downSpeed: Long, upSpeed: Long)
}
