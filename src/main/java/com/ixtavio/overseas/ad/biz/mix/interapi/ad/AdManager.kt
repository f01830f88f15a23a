package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import com.ixtavio.overseas.ad.api.IVastAdListener
import java.util.concurrent.CopyOnWriteArrayList

/** Hands the playback events of the VAST screen's player to the listeners of the ad being shown. */
object AdManager {
    private val vastAdListeners = CopyOnWriteArrayList<IVastAdListener>()

    @JvmStatic
    fun addVastAdListener(listener: IVastAdListener) {
        vastAdListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun onAdError(code: Int, msg: String?) {
        vastAdListeners.forEach { it.onAdError(code, msg) }
    }

    /** The screen is left: every listener hears of it. */
    @JvmStatic
    fun onExit() {
        vastAdListeners.forEach { it.onExit() }
    }

    @JvmStatic
    fun clear() {
        vastAdListeners.clear()
    }
}
