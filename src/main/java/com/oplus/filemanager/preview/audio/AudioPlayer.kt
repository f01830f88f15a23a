/*
 * Defines the contract for the audio preview player: a source setter, transport and volume
 * controls, and listener and prepare-timeout setters that return the player so calls can be
 * chained. create() returns the TBLPreviewAudioPlayer implementation.
 */
package com.oplus.filemanager.preview.audio

import android.content.Context
import android.net.Uri

interface AudioPlayer {

    interface ErrorListener {
        fun onError(errorType: Int, errorCode: Int, extra: String?)
    }

    interface PlayingListener {
        fun onPlayingChanged(playing: Boolean)
    }

    interface PreparedListener {
        fun onPrepared(prepared: Boolean)
    }

    interface ProgressListener {
        fun onProgress(positionMs: Long, durationMs: Long)
    }

    companion object {
        /**
         * Returns the player passed in Context.
         */
        fun create(context: Context): AudioPlayer {
            return TBLPreviewAudioPlayer(context)
        }
    }

    fun setSource(uri: Uri)

    fun play()

    fun pause()

    /**
     * The implementation clamps positionMs to the range from 0 to the media duration and passes
     * previewMode on to the underlying player's seek.
     */
    fun seekTo(positionMs: Long, previewMode: Boolean)

    fun release()

    fun setPlayingListener(listener: PlayingListener): AudioPlayer

    fun setErrorListener(listener: ErrorListener): AudioPlayer

    fun setPreparedListener(listener: PreparedListener): AudioPlayer

    fun setPrepareTimeout(timeoutMs: Long): AudioPlayer

    fun setProgressListener(listener: ProgressListener): AudioPlayer

    val isPlaying: Boolean

    val volume: Float

    fun setVolume(volume: Float)
}
