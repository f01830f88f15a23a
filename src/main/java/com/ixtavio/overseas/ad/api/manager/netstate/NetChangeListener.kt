package com.ixtavio.overseas.ad.api.manager.netstate

/** Told when the device's connection changes. */
fun interface NetChangeListener {
    fun onNetChange(connected: Boolean, netType: String?)
}
