/*
 * Holds one VideoPlayer per view model, built on the first getPlayer call and reused after that.
 * releasePlayer and onCleared drop it and release it.
 */
package com.oplus.filemanager.preview.video

import android.content.Context
import com.oplus.filemanager.preview.core.PreviewViewModel

/**
 * Provides the [VideoPlayer] for video preview.
 */
class PreviewVideoViewModel : PreviewViewModel() {
    @Volatile
    private var player: VideoPlayer? = null

    @Synchronized
    fun getPlayer(context: Context): VideoPlayer {
        val current = player
        if (current != null) {
            return current
        }
        return VideoPlayer.create(context).also { player = it }
    }

    @Synchronized
    fun releasePlayer() {
        val current = player ?: return
        // The field is cleared before release so that a later getPlayer builds a new player.
        this.player = null
        current.release()
    }

    override fun onCleared() {
        super.onCleared()
        releasePlayer()
    }
}
