// Stand-in for the vendor media player library's factory (com.oplus.tblplayer): the player it makes
// plays through android.media.MediaPlayer.
package com.oplus.tblplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.media.MediaPlayer as AndroidPlayer

object PlayerFactory {
    @JvmStatic
    fun create(context: Context): MediaPlayer = FrameworkPlayer(context.applicationContext)

    private class FrameworkPlayer(private val context: Context) : MediaPlayer {
        private val player = AndroidPlayer()
        private var state = STATE_IDLE
        private var currentVolume = 1f
        private var preparedListener: MediaPlayer.OnPreparedListener? = null
        private var eventListener: MediaPlayer.OnPlayerEventListener? = null
        private var sizeListener: MediaPlayer.OnVideoSizeListener? = null
        private var textureSurface: Surface? = null

        init {
            player.setOnPreparedListener {
                setState(STATE_PREPARED)
                preparedListener?.onPrepared(this)
                eventListener?.onPlayerPrepared(this)
            }
            player.setOnVideoSizeChangedListener { _, width, height ->
                sizeListener?.onVideoSizeChanged(this, width, height, 0, 1f)
            }
        }

        private fun setState(newState: Int) {
            val wasPlaying = state == STATE_STARTED
            state = newState
            eventListener?.onPlayerStateChanged(this, newState)
            val nowPlaying = newState == STATE_STARTED
            if (wasPlaying != nowPlaying) eventListener?.onIsPlayingChanged(this, nowPlaying)
        }

        override val duration: Long
            get() = if (state >= STATE_PREPARED) player.duration.toLong() else 0L
        override val currentPosition: Long
            get() = if (state >= STATE_PREPARED) player.currentPosition.toLong() else 0L
        override val isPlaying: Boolean get() = state == STATE_STARTED
        override val isPaused: Boolean get() = state == STATE_PAUSED
        override val isStopped: Boolean get() = state == STATE_STOPPED
        override val volume: Float get() = currentVolume
        override val videoWidth: Int get() = player.videoWidth
        override val videoHeight: Int get() = player.videoHeight

        override fun setSource(uri: Uri) = player.setDataSource(context, uri)
        override fun setLooping(looping: Boolean) {
            player.isLooping = looping
        }

        override fun setVolume(volume: Float) {
            currentVolume = volume
            player.setVolume(volume, volume)
        }

        override fun prepareAsync() = player.prepareAsync()

        override fun start() {
            player.start()
            setState(STATE_STARTED)
        }

        override fun pause() {
            player.pause()
            setState(STATE_PAUSED)
        }

        override fun stop() {
            player.stop()
            setState(STATE_STOPPED)
        }

        override fun reset() {
            player.reset()
            setState(STATE_IDLE)
        }

        override fun release() {
            player.release()
            textureSurface?.release()
            textureSurface = null
            setState(STATE_IDLE)
        }

        override fun seekTo(positionMs: Long, previewMode: Boolean) {
            player.seekTo(positionMs.toInt())
        }

        override fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) {
            preparedListener = listener
        }

        override fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
            player.setOnCompletionListener {
                setState(STATE_COMPLETED)
                listener?.onCompletion(this)
            }
        }

        override fun setOnErrorListener(listener: MediaPlayer.OnErrorListener?) {
            player.setOnErrorListener { _, what, extra ->
                setState(STATE_IDLE)
                listener?.onError(this, what, extra, null) ?: false
            }
        }

        override fun setOnVideoSizeListener(listener: MediaPlayer.OnVideoSizeListener?) {
            sizeListener = listener
        }

        override fun setOnPlayerEventListener(listener: MediaPlayer.OnPlayerEventListener?) {
            eventListener = listener
        }

        override fun setVideoSurfaceView(view: SurfaceView) = player.setDisplay(view.holder)

        override fun clearVideoSurfaceView(view: SurfaceView) = player.setDisplay(null as SurfaceHolder?)

        override fun setVideoTextureView(view: TextureView) {
            view.surfaceTexture?.let { setTexture(it) }
            view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) = setTexture(texture)
                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                    player.setSurface(null)
                    return true
                }
                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
            }
        }

        private fun setTexture(texture: SurfaceTexture) {
            textureSurface?.release()
            textureSurface = Surface(texture).also { player.setSurface(it) }
        }

        override fun clearVideoTextureView(view: TextureView) {
            view.surfaceTextureListener = null
            player.setSurface(null)
            textureSurface?.release()
            textureSurface = null
        }
    }

    private const val STATE_IDLE = 0
    private const val STATE_PREPARED = 2
    private const val STATE_STARTED = 3
    private const val STATE_PAUSED = 4
    private const val STATE_STOPPED = 5
    private const val STATE_COMPLETED = 6
}
