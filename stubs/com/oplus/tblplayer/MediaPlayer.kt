// Stand-in for the vendor media player library's player interface (com.oplus.tblplayer): only the
// members the preview players call. PlayerFactory hands out a player built on android.media.MediaPlayer.
package com.oplus.tblplayer

import android.net.Uri
import android.view.SurfaceView
import android.view.TextureView

interface MediaPlayer {
    val duration: Long
    val currentPosition: Long
    val isPlaying: Boolean
    val isPaused: Boolean
    val isStopped: Boolean
    val volume: Float
    val videoWidth: Int
    val videoHeight: Int

    fun setSource(uri: Uri)
    fun setLooping(looping: Boolean)
    fun setVolume(volume: Float)
    fun prepareAsync()
    fun start()
    fun pause()
    fun stop()
    fun reset()
    fun release()
    fun seekTo(positionMs: Long, previewMode: Boolean = false)

    fun setOnPreparedListener(listener: OnPreparedListener?)
    fun setOnCompletionListener(listener: OnCompletionListener?)
    fun setOnErrorListener(listener: OnErrorListener?)
    fun setOnVideoSizeListener(listener: OnVideoSizeListener?)
    fun setOnPlayerEventListener(listener: OnPlayerEventListener?)

    fun setVideoSurfaceView(view: SurfaceView)
    fun clearVideoSurfaceView(view: SurfaceView)
    fun setVideoTextureView(view: TextureView)
    fun clearVideoTextureView(view: TextureView)

    interface OnPreparedListener {
        fun onPrepared(mediaPlayer: MediaPlayer)
    }

    interface OnCompletionListener {
        fun onCompletion(mp: MediaPlayer?)
    }

    interface OnErrorListener {
        fun onError(mp: MediaPlayer?, errorType: Int, errorCode: Int, extra: String?): Boolean
    }

    interface OnVideoSizeListener {
        fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int, rotation: Int, pixelWidthHeightRatio: Float)
        fun onVideoFrameUpdated(player: MediaPlayer?, width: Int, height: Int, rotationDegrees: Int, pixelRatio: Float)
    }

    interface OnPlayerEventListener {
        fun onPlayerStateChanged(player: MediaPlayer?, state: Int)
        fun onPlayerPrepared(player: MediaPlayer)
        fun onIsPlayingChanged(mp: MediaPlayer?, isPlaying: Boolean)
    }
}
