/*
 * Adds video output to the audio preview player: VideoPlayerImpl attaches a TextureView or
 * SurfaceView to the MediaPlayer and reports the decoded video size. The outer fluent setters
 * either forward to the base class or cast controller to VideoPlayerImpl, then return this as
 * VideoPlayer. Surface binding and the size timeout run as messages on the inherited worker
 * handler, and size callbacks are posted through mainHandler. Once the player is prepared, a
 * decode timeout is scheduled. The first known size cancels it and reports prepared; if the
 * timeout fires first, the player is failed with an error and released.
 */
package com.oplus.filemanager.preview.video

import android.content.Context
import android.media.AudioAttributes
import android.os.Message
import android.view.SurfaceView
import android.view.TextureView
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.audio.AudioPlayer
import com.oplus.filemanager.preview.audio.TBLPreviewAudioPlayer
import com.oplus.filemanager.preview.audio.TBLPreviewAudioPlayer.PlaybackController
import com.oplus.tblplayer.MediaPlayer
import filepreview.MediaDurationProvider

/**
 * The TBL player for video preview.
 */
internal class TBLPreviewVideoPlayer(context: Context) : TBLPreviewAudioPlayer(context), VideoPlayer {
    /**
     * Always a VideoPlayerImpl; the casts in setSurface, setSizeListener and setDurationMs rely on
     * that.
     */
    override val controller: PlaybackController = VideoPlayerImpl(context.applicationContext)

    /**
     * These listener setters only narrow the return type to VideoPlayer, so chained calls can
     * still reach the video-only setters.
     */
    override fun setPrepareTimeout(timeoutMillis: Long): VideoPlayer {
        super.setPrepareTimeout(timeoutMillis)
        return this
    }

    override fun setPlayingListener(listener: AudioPlayer.PlayingListener): VideoPlayer {
        super.setPlayingListener(listener)
        return this
    }

    override fun setErrorListener(listener: AudioPlayer.ErrorListener): VideoPlayer {
        super.setErrorListener(listener)
        return this
    }

    override fun setPreparedListener(listener: AudioPlayer.PreparedListener): VideoPlayer {
        super.setPreparedListener(listener)
        return this
    }

    override fun setProgressListener(listener: AudioPlayer.ProgressListener): VideoPlayer {
        super.setProgressListener(listener)
        return this
    }

    override fun setSurface(textureView: TextureView?): VideoPlayer {
        (controller as VideoPlayerImpl).bindTextureView(textureView)
        return this
    }

    override fun setSizeListener(listener: VideoPlayer.VideoSizeListener): VideoPlayer {
        (controller as VideoPlayerImpl).setVideoSizeListener(listener)
        return this
    }

    /**
     * The value given as the duration is stored as the decode timeout, which is the wait between
     * prepare and a known video size.
     */
    override fun setDurationMs(durationMs: Long): VideoPlayer {
        (controller as VideoPlayerImpl).setDecodeTimeout(durationMs)
        return this
    }

    /**
     * Works on the MediaPlayer handed to onPlayerAttached and listens for its size and
     * playing-state events.
     */
    internal class VideoPlayerImpl(appContext: Context, autoAudioFocus: Boolean = true)
        : PlaybackController(appContext, TAG, autoAudioFocus),
        MediaPlayer.OnVideoSizeListener,
        MediaPlayer.OnPlayerEventListener {

        /**
         * Built on first read and reused after that; it marks the stream as movie content with
         * media usage.
         */
        private val audioAttributesLazy = lazy {
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        }
        override val audioAttributes: AudioAttributes
            get() = audioAttributesLazy.value

        override val volume: Float = 0f
        /**
         * Starts as MediaDurationProvider's value for null until setDecodeTimeout replaces it, and
         * is read when onPlayerPrepared schedules the timeout.
         */
        private var decodeTimeoutMillis: Long = MediaDurationProvider.getDefaultDuration(null)
        @Volatile
        private var surfaceView: SurfaceView? = null
        @Volatile
        private var textureView: TextureView? = null
        private var sizeListener: VideoPlayer.VideoSizeListener? = null

        /**
         * Null until the current player reports a size; updateVideoSize and onIsPlayingChanged use
         * the null state to tell the first size apart.
         */
        @Volatile
        private var videoSize: Pair<Int, Int>? = null
        /**
         * Set once the timeout has fired, so late size events from the failed player are ignored.
         */
        private var decodeTimedOut: Boolean = false

        override fun onPlayerStateChanged(player: MediaPlayer?, state: Int) {
        }

        override fun onPlayerPrepared(player: MediaPlayer) {
            decodeTimedOut = false
            // Starts the wait for a size. A size event or the start of playback cancels it;
            // otherwise handleDecodeTimeout runs on the worker.
            workerHandler.sendEmptyMessageDelayed(WHAT_DECODE_TIMEOUT, decodeTimeoutMillis)
        }

        override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int, rotation: Int, pixelWidthHeightRatio: Float) {
            val current = player
            // Events from a player other than the current one, or arriving after the timeout, are
            // dropped.
            if (mp != null && current == mp && !decodeTimedOut) {
                FileLogger.debugWithTag(
                    logTag,
                    "onVideoSizeChanged: width=$width, height=$height, rotation=$rotation, ratio=$pixelWidthHeightRatio"
                )
                updateVideoSize(width, height)
            }
        }

        override fun onVideoFrameUpdated(player: MediaPlayer?, width: Int, height: Int, rotationDegrees: Int, pixelRatio: Float) {
            // Not used.
        }

        override fun onIsPlayingChanged(mp: MediaPlayer?, isPlaying: Boolean) {
            val current = player
            if (mp != null && current == mp) {
                if (isPlaying) {
                    // Playback started before any size event, so the size is read from the player
                    // directly: 1280x720 is accepted as the size, while 0x0 is treated as no video
                    // and fails like a timeout.
                    if (videoSize == null) {
                        workerHandler.removeMessages(WHAT_DECODE_TIMEOUT)
                        val width = mp.videoWidth
                        val height = mp.videoHeight
                        FileLogger.debugWithTag(
                            logTag,
                            "onIsPlayingChanged: Check size, width=$width, height=$height"
                        )
                        if (width > 0 && height > 0) {
                            updateVideoSize(width, height)
                        } else {
                            FileLogger.errorWithTag(logTag, "onIsPlayingChanged: ERROR! Still no video size")
                            handleDecodeTimeout()
                        }
                    }
                }
            }
        }

        private fun updateVideoSize(newWidth: Int, newHeight: Int) {
            // Only the first size for this player cancels the timeout and reports prepared,
            // passing whether it is already playing. Later changes, say from 1920x1080 to
            // 1080x1920, only replace the stored pair.
            if (videoSize == null) {
                workerHandler.removeMessages(WHAT_DECODE_TIMEOUT)
                callbackPrepared(player?.isPlaying == true)
            }
            videoSize = newWidth to newHeight
            val listener = sizeListener ?: return
            // The listener is captured before posting and is called through mainHandler.
            mainHandler.post {
                listener.onVideoSizeChanged(newWidth, newHeight)
            }
        }

        private fun handleDecodeTimeout() {
            FileLogger.errorWithTag(logTag, "onVideoSizeDecodeTimeout")
            decodeTimedOut = true
            // Reports an error with the values 1 and -2000 for the current player, then releases
            // it without waiting for a caller.
            onError(player, 1, -2000, null)
            // Release currently player directly.
            onRelease()
        }

        fun setVideoSizeListener(listener: VideoPlayer.VideoSizeListener) {
            // A size that is already known is replayed to the new listener, directly when on the
            // main thread and posted there otherwise, so a listener set late still gets it.
            videoSize?.let { size ->
                val (w, h) = size
                if (mainHandler.looper.isCurrentThread) {
                    listener.onVideoSizeChanged(w, h)
                } else {
                    mainHandler.post {
                        listener.onVideoSizeChanged(w, h)
                    }
                }
            }
            sizeListener = listener
        }

        /**
         * Surfaces bound before a player existed are attached here. The timeout flag and the
         * stored size are cleared because they belonged to the previous player.
         */
        override fun onPlayerAttached(player: MediaPlayer) {
            super.onPlayerAttached(player)
            attachSurfaces(player)
            // Registering this object for both size and event callbacks is what drives the timeout
            // handling above.
            player.setOnVideoSizeListener(this)
            player.setOnPlayerEventListener(this)
            decodeTimedOut = false
            videoSize = null
        }

        override fun releasePlayer(player: MediaPlayer) {
            // Surfaces are cleared while the player is still live and the stored views are nulled,
            // so a later player starts with no surface until one is bound again.
            detachSurfaces(player)
            super.releasePlayer(player)
        }

        fun setDecodeTimeout(timeoutMillis: Long) {
            decodeTimeoutMillis = timeoutMillis
        }

        /**
         * Attaches whichever stored views are non-null; it locks this object, as detachSurfaces
         * and bindTextureView do, so the fields are not swapped in the middle of an attach.
         */
        @Synchronized
        private fun attachSurfaces(player: MediaPlayer) {
            surfaceView?.let {
                player.setVideoSurfaceView(it)
            }
            textureView?.let {
                player.setVideoTextureView(it)
            }
        }

        @Synchronized
        private fun detachSurfaces(currentPlayer: MediaPlayer) {
            surfaceView?.let {
                currentPlayer.clearVideoSurfaceView(it)
                surfaceView = null
            }
            textureView?.let {
                currentPlayer.clearVideoTextureView(it)
                textureView = null
            }
        }

        private fun applySurfaceView(currentPlayer: MediaPlayer, view: SurfaceView?) {
            // Detaching nulls both stored views, so binding a SurfaceView here also drops any
            // TextureView.
            detachSurfaces(currentPlayer)
            surfaceView = view
            attachSurfaces(currentPlayer)
        }

        @Synchronized
        fun bindTextureView(view: TextureView?) {
            // Binding the same instance again, including null to null, does nothing.
            if (textureView === view) {
                return
            }
            val current = player
            // With no player, the view is only stored and any SurfaceView is dropped, so
            // onPlayerAttached attaches only this TextureView.
            if (current == null) {
                surfaceView = null
                textureView = view
            } else {
                // Pending bind messages are removed so that only the latest request is applied on
                // the worker thread.
                workerHandler.removeMessages(WHAT_BIND_SURFACE_VIEW)
                workerHandler.removeMessages(WHAT_BIND_TEXTURE_VIEW)
                Message.obtain(workerHandler, WHAT_BIND_TEXTURE_VIEW, view).sendToTarget()
            }
        }

        private fun applyTextureView(currentPlayer: MediaPlayer, view: TextureView?) {
            detachSurfaces(currentPlayer)
            textureView = view
            attachSurfaces(currentPlayer)
        }

        private fun setSurfaceView(view: SurfaceView?) {
            val currentPlayer = player
            if (currentPlayer == null) {
                FileLogger.errorWithTag(logTag, "onUpdateSurfaceView: ERROR!! player is not prepared.")
                return
            }
            applySurfaceView(currentPlayer, view)
        }

        private fun setTextureView(view: TextureView?) {
            val currentPlayer = player
            // The player may have been released between posting and handling; in that case the
            // request is dropped.
            if (currentPlayer == null) {
                FileLogger.errorWithTag(logTag, "onUpdateTextureView: ERROR!! player is not prepared.")
                return
            }
            applyTextureView(currentPlayer, view)
        }

        override fun handleMessage(msg: Message): Boolean {
            // Returns true for the three codes handled here and passes every other code to the
            // base class.
            when (msg.what) {
                WHAT_BIND_SURFACE_VIEW -> setSurfaceView(msg.obj as? SurfaceView)
                WHAT_BIND_TEXTURE_VIEW -> setTextureView(msg.obj as? TextureView)
                WHAT_DECODE_TIMEOUT -> handleDecodeTimeout()
                else -> return super.handleMessage(msg)
            }
            return true
        }
    }

    companion object {
        private const val TAG = "TBLPreviewVideoPlayer"
        private const val WHAT_BIND_SURFACE_VIEW = 201
        private const val WHAT_BIND_TEXTURE_VIEW = 202
        private const val WHAT_DECODE_TIMEOUT = 203
    }
}
