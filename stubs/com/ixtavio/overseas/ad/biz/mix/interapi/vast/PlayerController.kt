// Stand-in for the VAST player's controller (the VAST player and the interactive-media ads player
// behind it are not rebuilt): it keeps the VAST document it is given, plays nothing, and reports to the
// screen's VAST listeners that no player can show it.
package com.ixtavio.overseas.ad.biz.mix.interapi.vast

import android.content.Context
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.AdManager

class PlayerController(context: Context, videoPlayerWithAdPlayback: VideoPlayerWithAdPlayback, language: String) {
    private var adTagUrl: String? = null
    private var vastResponse: String? = null

    fun setAdTagUrl(url: String?) {
        adTagUrl = url
    }

    fun setVastResponse(response: String?) {
        vastResponse = response
    }

    fun getAdEventListener(): AdEvent.AdEventListener? = null

    fun play() {
        AdManager.onAdError(NO_PLAYER, if (vastResponse.isNullOrEmpty()) "no VAST response" else "no VAST player in this build")
    }

    fun resume() {}

    fun pause() {}

    fun destroy() {}

    companion object {
        const val NO_PLAYER = -1
    }
}
