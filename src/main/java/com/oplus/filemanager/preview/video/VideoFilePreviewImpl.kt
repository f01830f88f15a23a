/*
 * Binds the player held by PreviewVideoViewModel to a video preview container. attachView wires
 * the play bar, the player listeners and the surface, then observes the loaded file, and each file
 * update sets the player's source. Player callbacks feed progress, size and playing state back to
 * the play bar, while play bar taps, seeks and mute changes go to the player. The PlayerCallback
 * scheduler shows loading on attach and hides it on prepare, error or a missing file, starting
 * playback if prepare reported a started play. Lifecycle pause and resume save and restore the
 * playing state, and release undoes the wiring.
 */
package com.oplus.filemanager.preview.video

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.base.BaseFileBean
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.audio.AudioFilePreviewImpl
import com.oplus.filemanager.preview.audio.AudioPlayer
import com.oplus.filemanager.preview.core.PreviewLoadingScheduler
import com.oplus.filemanager.preview.widget.PreviewVideoPlayBar
import filepreview.MediaDurationProvider
import filepreview.toUri
import app.preview3.PreviewVideoProvider
import app.preview3.VideoFilePreview

class VideoFilePreviewImpl(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val previewModel: PreviewVideoViewModel,
) : VideoFilePreview
    , AudioPlayer.PreparedListener
    , AudioPlayer.ProgressListener
    , PreviewVideoPlayBar.OnPlayButtonListener
    , PreviewVideoPlayBar.OnVolumeButtonListener
    , PreviewVideoPlayBar.OnSeekProgressListener
    , VideoPlayer.VideoSizeListener
    , AudioPlayer.ErrorListener
    , AudioPlayer.PlayingListener
    , DefaultLifecycleObserver {

    private val playCallback = PlayerCallback()
    private var containerManager : PreviewVideoProvider? = null
    // Written by onPrepared and onPause and read by onResume, so a resume restarts playback only
    // if it was playing before the pause.
    private var wasPlaying = false
    // Set by onError and reset by attachView. release then skips detaching the surface, because
    // onError has already released the model's player.
    private var hasError = false

    override fun onProgress(progress: Long, duration: Long) {
        // After release the container is null, so late progress updates are dropped.
        containerManager?.playSuite?.videoPlayBar?.run {
            setDuration(duration)
            setProgress(progress)
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        containerManager?.playSuite?.setVideoSize(width, height)
    }

    override fun onVolumeStateChanged(isMute: Boolean) {
        val player = previewModel.getPlayer(context)
        // Unmuting restores full volume 1f, not the level that was set before muting.
        if (isMute) {
            player.setVolume(0f)
        } else {
            player.setVolume(1f)
        }
    }

    override fun onSeekProgress(progress: Long, fromUser: Boolean) {
        previewModel.getPlayer(context).seekTo(progress, fromUser)
    }

    override fun attachView(containerManager: PreviewVideoProvider) {
        lifecycleOwner.lifecycle.addObserver(this)
        // Clears any error from an earlier attach, so release on this attach detaches the surface
        // again.
        hasError = false
        this.containerManager = containerManager
        val playBar = containerManager.playSuite.videoPlayBar
        playBar.setOnClickPlayButtonListener(this)
        playBar.setOnClickVolumeButtonListener(this)
        playBar.setOnSeekPlayProgressListener(this)

        // Loading stays visible until onPrepared, onError or a file with no URI dismisses it.
        playCallback.requireShowLoading()
        containerManager.stateHolder.setFileIcon(FileIconHelper.getFileIconResId(16))

        // This object is registered as every listener, and the container's texture view becomes
        // the render surface.
        val player = previewModel.getPlayer(context)
            .setPreparedListener(this)
            .setPlayingListener(this)
            .setProgressListener(this)
            .setSizeListener(this)
            .setErrorListener(this)
            .setSurface(containerManager.playSuite.videoSurface)

        // Each loaded file, including null, is handed to showFile.
        previewModel.observeWhenLoaded(lifecycleOwner, fileObserver)

        // If the player is already playing, the play bar's play and volume state are set now
        // instead of waiting for onPrepared.
        if (player.isPlaying) {
            preparePlayBar(player, true)
        }
    }

    override fun onPlayStateChanged(isPlaying: Boolean) {
        val player = previewModel.getPlayer(context)
        // True pauses and false plays, so the argument is read as the state before the tap.
        if (isPlaying) {
            player.pause()
        } else {
            player.play()
        }
    }

    override fun onPlayingChanged(isPlaying: Boolean) {
        containerManager?.playSuite?.videoPlayBar?.run {
            FileLogger.debugWithTag(_tag, "onPlayStatChanged: isPlaying=$isPlaying")
            setVideoPlayState(isPlaying)
        }
    }

    private val fileObserver = Observer<BaseFileBean?> { f ->
        showFile(f)
    }

    private fun showFile(fileBean: BaseFileBean?) {
        val displayName = fileBean?.displayName
        containerManager?.run {
            nameView.text = displayName
            stateHolder.setFileName(displayName)
        }
        containerManager?.setFileBean(fileBean)

        val trackUri = fileBean?.toUri()
        // With no file or no URI, loading is dismissed with a default result, which shows the info
        // panel, and no source is set.
        if (fileBean == null || trackUri == null) {
            playCallback.dismissLoading(AudioFilePreviewImpl.PreparedResult(isDefault = true))
            return FileLogger.errorWithTag(_tag, "playVideoByPlayer: ERROR! No video file to play")
        }
        // The timeout and the duration are set before setSource, so both are in place when the
        // source is given.
        previewModel.getPlayer(context)
            .setPrepareTimeout(MediaDurationProvider.getFileDuration(fileBean))
            .setDurationMs(MediaDurationProvider.getDefaultFileDuration(fileBean))
            .setSource(trackUri)

    }

    private fun preparePlayBar(player: VideoPlayer, isPlayStarted: Boolean) {
        containerManager?.playSuite?.videoPlayBar?.run {
            setVideoPlayState(isPlayStarted)
            val volume = player.volume
            FileLogger.debugWithTag(_tag, "preparePlayBar: isPlayStarted=$isPlayStarted, volume=$volume")
            // A volume at or below 0.0000001f counts as muted, so the 0f set when muting shows as
            // muted despite float rounding.
            setVideoVolumeState(volume <= 0.0000001f)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        val player = previewModel.getPlayer(context)
        // For example, if the player is playing, wasPlaying becomes true and playback pauses, and
        // onResume then calls play.
        wasPlaying = player.isPlaying
        FileLogger.debugWithTag(_tag, "onPause: isPlaying=$wasPlaying")
        if (wasPlaying) {
            player.pause()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        val player = previewModel.getPlayer(context)
        FileLogger.debugWithTag(_tag, "onResume: isPlaying=$wasPlaying")
        if (wasPlaying) {
            player.play()
        }
    }

    override fun release() {
        // Order matters: the surface is detached while the container still exists, then the file
        // observer, bar listeners, container and lifecycle observer are removed.
        if (!hasError) {
            previewModel.getPlayer(context).setSurface(null)
        }

        previewModel.removeLoadedObserver(fileObserver)
        containerManager?.playSuite?.videoPlayBar?.clearListeners()
        containerManager = null
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onError(geneCode: Int, exp: Int, desc: String?) {
        FileLogger.errorWithTag(_tag, "onError: ERROR! type=$geneCode, code=$exp, extra=$desc")
        hasError = true
        // The default result shows the info panel and never starts playback.
        playCallback.dismissLoading(AudioFilePreviewImpl.PreparedResult(isDefault = true))
        previewModel.releasePlayer()
    }

    override fun onPrepared(isPlayStarted: Boolean) {
        val player = previewModel.getPlayer(context)
        // A non-default result makes onHideLoading call play when isPlayStarted is true.
        playCallback.dismissLoading(AudioFilePreviewImpl.PreparedResult(isDefault = false, isPlayStarted = isPlayStarted))
        preparePlayBar(player, isPlayStarted)
        wasPlaying = isPlayStarted
    }

    companion object {
        /**
         * Used for log tags and as the scheduler's name.
         */
        private const val _tag = "VideoFilePreviewImpl"
    }

    private inner class PlayerCallback : PreviewLoadingScheduler() {

        override fun getSchedulerName(): String {
            return _tag
        }

        override fun onHideLoading(result: Any?) {
            // Results that are not a PreparedResult are ignored, and nothing happens once release
            // has cleared the container.
            val preparedResult = (result as? AudioFilePreviewImpl.PreparedResult) ?: return
            val isDefault = preparedResult.isDefault
            val manager = containerManager ?: return
            // Info is shown only for default results, that is on error or when there is no file,
            // and is hidden when a video prepared.
            manager.setInfoVisible(isDefault)

            if (!isDefault) {
                if (preparedResult.isPlayStarted) {
                    previewModel.getPlayer(context).play()
                }
            }
        }

        override fun getLoadStartTime(): Long? {
            // Returns null after release.
            return containerManager?.loadTime
        }

        override fun onShowLoading() {
            // Clears the container's info while loading is shown.
            containerManager?.clearInfo()
        }
    }
}
