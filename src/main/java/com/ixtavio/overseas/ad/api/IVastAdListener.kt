package com.ixtavio.overseas.ad.api

/** Playback events of a VAST ad. */
interface IVastAdListener {
    fun onAdLoaded()

    fun onAdStart()

    fun onAdComplete()

    fun onAdSkip()

    fun onAdError(code: Int, msg: String?)

    fun onAdPause()

    fun onAdResume()

    fun onAdClick()

    fun onExit()
}
