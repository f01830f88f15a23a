/*
 * Presents an audio file preview by linking a PreviewAudioCard and a PreviewInfoView to the
 * AudioPlayer held by AudioPreviewViewModel. bindCard must run first: it registers for lifecycle
 * events, wires the card and player listeners, and observes the selected file and its metadata. A
 * loaded file reaches playAudioFile, which gives the player a source. The player then calls
 * onPrepared or onError, which hand a PreparedResult to the loading scheduler; its onHideLoading
 * shows or hides the info views and may start playback. release undoes the bindings but leaves the
 * player to the view model.
 */
package com.oplus.filemanager.preview.audio

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.base.BaseFileBean
import app.preview.audio.AudioFileMetadata
import app.preview.audio.AudioPreviewPresenter
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.MediaDurationUtil
import com.oplus.filemanager.preview.core.PreviewInfoView
import com.oplus.filemanager.preview.core.PreviewLoadingScheduler
import com.oplus.filemanager.preview.widget.PreviewAudioCard
import data.PathFileWrapper
import filepreview.MediaDurationProvider
import filepreview.toUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 音频文件提供实现(歌曲)
 */
class AudioFilePreviewImpl(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val previewModel: AudioPreviewViewModel
) : AudioPreviewPresenter, AudioPlayer.PreparedListener,
    AudioPlayer.ProgressListener, PreviewAudioCard.OnSeekProgressListener,
    PreviewAudioCard.OnPlayButtonClickListener, AudioPlayer.ErrorListener,
    AudioPlayer.PlayingListener, DefaultLifecycleObserver {

    /**
     * 是否已发起过单独的时长提取
     */
    private var durationRequested = false

    /**
     * 音频预览过程中之前的播放状态(进入->后台->返回)
     */
    private var isPlayStarted = false

    /**
     * 音频播放视图
     */
    private var audioCard: PreviewAudioCard? = null

    /**
     * 音频播放容器
     */
    private var containerManager: PreviewInfoView? = null

    /**
     * 播放结果回调，成功/失败
     */
    private val playCallback = PreviewCallback()

    /**
     * 加载结果回调，音频文件被选中后的回调
     */
    private val audioFileCallback = Observer<BaseFileBean?> {
        // Receives the file passed through observeWhenLoaded; a null bean still clears the name
        // fields before playAudioFile logs the error.
        playAudioFile(it)
    }

    /**
     * 加载结果回调，元数据加载完成
     */
    private val metadataCallback = Observer<AudioFileMetadata?> {
        // Metadata is null when the view model had no file or extraction failed, so the card then
        // gets null artist and cover.
        updateMetadata(it)
    }

    /**
     * 播放器拖动进度
     */
    override fun onSeekProgress(position: Long, fromUser: Boolean) {
        // Seeks on the player shared through the view model, so the position applies to whatever
        // source it holds.
        previewModel.getPlayer(context).seekTo(position, fromUser)
    }

    /**
     * 预览的配置信息列表回调
     *
     * @param configList 配置信息列表
     */
    override fun onItemsChanged(configList: Collection<*>) {
        // Forwarded only while bound; after release the list is dropped.
        containerManager?.onItemsChanged(configList)
    }

    /**
     * 设置播放状态
     */
    override fun onPlayButtonClick(playing: Boolean) {
        val mgr = previewModel.getPlayer(context)
        // The argument is the card's current state, so a tap toggles: true pauses and false plays.
        if (playing) {
            mgr.pause()
        } else {
            mgr.play()
        }
    }

    /**
     * 播放状态回调(播放、暂停)
     *
     * @param isPlaying 是否正在播放
     */
    override fun onPlayingChanged(isPlaying: Boolean) {
        audioCard?.let {
            FileLogger.debugWithTag(
                TAG, "onPlayStatChanged: isPlaying=$isPlaying"
            )
            it.setAudioPlayState(isPlaying)
        }
    }

    /**
     * 当activity得到进入后台的事件后触发
     *
     * @param owner 宿主
     */
    override fun onPause(owner: LifecycleOwner) {
        val mgr = previewModel.getPlayer(context)
        // Records whether audio was running when backgrounded, so onResume restarts only that
        // case; audio the user had paused stays paused.
        isPlayStarted = mgr.isPlaying
        FileLogger.debugWithTag(TAG, "onPause: isPlaying=$isPlayStarted")
        if (isPlayStarted) {
            mgr.pause()
        }
    }

    /**
     * 当activity得到进入前台的事件后触发
     *
     * @param owner 宿主
     */
    override fun onResume(owner: LifecycleOwner) {
        val mgr = previewModel.getPlayer(context)
        FileLogger.debugWithTag(TAG, "onResume: isPlaying=$isPlayStarted")
        // Besides onPause, onPrepared also writes this flag.
        if (isPlayStarted) {
            mgr.play()
        }
    }

    /**
     * 当前Presenter释放前，执行的操作
     */
    override fun release() {
        // The player is not released here; it stays in the view model until onError or onCleared.
        // Resetting durationRequested lets the next binding start a new extraction.
        previewModel.removeLoadedObserver(audioFileCallback)
        previewModel.removeMetadataObserver(metadataCallback)
        playCallback.reset()
        audioCard?.reset()
        audioCard = null
        containerManager = null
        durationRequested = false
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /**
     * 与自定义View绑定
     *
     * @param audioContainer 音频播放的view
     */
    override fun bindCard(audioContainer: PreviewAudioCard, containerManager: PreviewInfoView) {
        // 添加观察者
        lifecycleOwner.lifecycle.addObserver(this)
        audioCard = audioContainer
        this.containerManager = containerManager
        // 显示加载状态并设置文件图标
        playCallback.requireShowLoading()
        containerManager.getStateHolder().setFileIcon(FileIconHelper.getFileIconResId(8))
        // 设置卡片的监听
        audioContainer.setOnClickPlayButtonListener(this)
        audioContainer.setOnSeekPlayProgressListener(this)
        // 观察音频元数据
        previewModel.observeMetadata(lifecycleOwner, metadataCallback)
        // 播放器的初始化
        val mgr = previewModel.getPlayer(context).setPreparedListener(this).setPlayingListener(this)
            .setProgressListener(this).setErrorListener(this)
        // 音频文件本身的设置
        previewModel.observeWhenLoaded(lifecycleOwner, audioFileCallback)
        // 已在播放时直接按准备完成处理
        if (mgr.isPlaying) {
            // A player that is already playing has finished preparing, so the prepared path runs
            // at once to dismiss loading and show the playing state.
            onPrepared(true)
        }

        return
    }

    /**
     * 设置文件信息
     *
     * @param audioFile 音频文件
     */
    private fun playAudioFile(audioFile: BaseFileBean?) {
        audioCard?.setAudioFileName(audioFile?.displayName)
        containerManager?.getStateHolder()?.setFileName(audioFile?.displayName)
        containerManager?.setFileBean(audioFile)
        // Listeners are attached again because onError releases the player, and getPlayer may then
        // build a new instance that has none.
        val playerManager = previewModel.getPlayer(context).setPreparedListener(this)
            .setPlayingListener(this).setProgressListener(this).setErrorListener(this)
        val uri = audioFile?.toUri()
        if (audioFile != null && uri != null) {
            // The prepare timeout comes from the file's duration as MediaDurationProvider reports
            // it, and is set before the source.
            playerManager.setPrepareTimeout(
                MediaDurationProvider.getFileDuration(audioFile)
            ).setSource(
                uri
            )
        } else {
            FileLogger.errorWithTag(TAG, "playAudioByPlayer: ERROR! No video file to play")
        }
    }

    /**
     * 更新元数据
     */
    private fun updateMetadata(metadata: AudioFileMetadata?) {
        // Applied only while a card is bound; otherwise the metadata is ignored.
        audioCard?.apply {
            setAudioArtist(metadata?.artist)
            setAudioCover(metadata?.coverImage)
        }
    }

    override fun onError(type: Int, code: Int, extra: String?) {
        FileLogger.errorWithTag(TAG, "onError: type=$type, code=$code, extra=$extra")
        // isDefault true makes onHideLoading show the info views and skip play. After the player
        // is released, the next getPlayer call builds a fresh one.
        playCallback.dismissLoading(
            PreparedResult(true)
        )
        previewModel.releasePlayer()
        audioCard?.reset()
    }

    /**
     * 随着音频的加载完成，开始播放动态效果
     *
     * @param isPlayStarted true表示开始播放，false表示加载的是默认的状态
     */
    override fun onPrepared(isPlayStarted: Boolean) {
        // With no card bound, the prepared event is ignored, isPlayStarted included.
        audioCard?.let {
            // isDefault false hides the info views, and onHideLoading then calls play.
            playCallback.dismissLoading(
                PreparedResult(
                    false, isPlayStarted
                )
            )
            it.setAudioPlayState(isPlayStarted)
            FileLogger.debugWithTag(TAG, "onPrepared: isPlayStarted=$isPlayStarted")
            this.isPlayStarted = isPlayStarted
        }
    }

    /**
     * 播放进度回调(单位：毫秒)
     *
     * @param progress 播放进度
     * @param duration 该视频总长
     */
    override fun onProgress(progress: Long, duration: Long) {
        audioCard?.let {
            // A player duration of zero or less falls back to the file's stored value. For
            // example, duration -1 calls resolveDuration, which may return 0 and start a
            // background extraction.
            it.setDuration(duration.takeIf { duration > 0 } ?: resolveDuration())
            it.setProgress(progress)
        } ?: return
    }

    /**
     * 文件时长获取，如果文件对象时长提取失败，执行单独的线程提取操作
     */
    private fun resolveDuration(): Long = previewModel.currentFile?.let { audioFile ->
        val result = audioFile.extra
        // At most one extraction per binding, and only for PathFileWrapper. The flag is set before
        // launching, so progress ticks that arrive meanwhile do not launch more.
        if (result <= 0 && !durationRequested && audioFile is PathFileWrapper) {
            durationRequested = true
            GlobalScope.launch(Dispatchers.IO) {
                runCatching {
                    val duration = MediaDurationUtil.getDuration(audioFile)
                    if (duration > 0L) {
                        // Cached in extra so later calls return it without extracting again.
                        audioFile.extra = duration
                        withContext(Dispatchers.Main) {
                            // The card may have been released by now, in which case the null-safe
                            // call skips the update.
                            audioCard?.setDuration(duration)
                        }
                    }
                }.onFailure {
                    FileLogger.errorWithTag(TAG, "getDurationFromFileBean: extract duration failed, error=$it")
                }
            }
        }
        // The stored value is returned even while extraction runs, so early ticks can still show
        // zero or less.
        result
    } ?: 0

    /**
     * 音频播放的结果回调，结果可能是成功，或者失败
     *
     * @param isDefault 当前显示的是否是图标，否代表是在播放ui
     */
    data class PreparedResult(val isDefault: Boolean, val isPlayStarted: Boolean = false)

    /**
     * 封面的加载显示回调
     */
    inner class PreviewCallback : PreviewLoadingScheduler() {

        override fun getSchedulerName(): String = TAG

        override fun onHideLoading(result: Any?) {
            (result as? PreparedResult)?.let {
                // Info views show for the default state and hide when playback UI takes over.
                containerManager?.setInfoVisible(it.isDefault)
                if (!it.isDefault) {
                    previewModel.getPlayer(context).play()
                }
            }
        }

        /**
         * Null once unbound.
         */
        override fun getLoadStartTime(): Long? = containerManager?.getLoadTime()

        /**
         * 在UI线程更新封面的显示
         */
        override fun onShowLoading() {
            // Clears info content while loading is shown.
            containerManager?.clearInfo()
        }
    }

    companion object {
        const val TAG = "AudioFilePreviewImpl"
    }
}
