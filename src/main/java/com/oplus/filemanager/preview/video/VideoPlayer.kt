/*
 * Extends AudioPlayer with video-only setup for the surface, size changes and duration. It narrows
 * the return type of the shared setters to VideoPlayer, so calls chain as they do in attachView.
 * create is the factory shown here and returns a TBLPreviewVideoPlayer.
 */
package com.oplus.filemanager.preview.video

import android.content.Context
import android.view.TextureView
import com.oplus.filemanager.preview.audio.AudioPlayer

interface VideoPlayer : AudioPlayer {

    companion object {
        fun create(context: Context) : VideoPlayer {
            return TBLPreviewVideoPlayer(context)
        }
    }

    override fun setPrepareTimeout(prepareTimeout: Long): VideoPlayer

    override fun setPlayingListener(playingListener: AudioPlayer.PlayingListener): VideoPlayer

    override fun setErrorListener(errorListener: AudioPlayer.ErrorListener): VideoPlayer

    override fun setPreparedListener(preparedListener: AudioPlayer.PreparedListener): VideoPlayer

    /**
     * Passing null detaches the current surface, as release does.
     */
    fun setSurface(video: TextureView?): VideoPlayer

    override fun setProgressListener(progressListener: AudioPlayer.ProgressListener): VideoPlayer

    fun setSizeListener(sizeListener: VideoSizeListener): VideoPlayer

    fun setDurationMs(durationMs: Long): VideoPlayer

    interface VideoSizeListener {

        /**
         * Called with the video's pixel width and height when they change.
         */
        fun onVideoSizeChanged(width: Int, height: Int)

    }

}
