/*
 * Implements AudioPlayer by turning each call into a Message for a dedicated HandlerThread, where
 * the nested PlaybackController drives a single MediaPlayer. A new source creates or resets the
 * player and prepares it asynchronously with a timeout. A newly created instance waits in
 * pendingPlayer until its onPrepared promotes it to player, which the play, pause, stop, seek and
 * volume commands act on. While the playing flag is set, a tick that reschedules itself reports
 * position and duration. Listener events reach the main thread. Audio focus is requested before
 * starting and abandoned on pause, stop, completion and release.
 */
package com.oplus.filemanager.preview.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.audio.AudioPlayer.ErrorListener
import com.oplus.filemanager.preview.audio.AudioPlayer.PlayingListener
import com.oplus.filemanager.preview.audio.AudioPlayer.PreparedListener
import com.oplus.filemanager.preview.audio.AudioPlayer.ProgressListener
import com.oplus.tblplayer.MediaPlayer
import com.oplus.tblplayer.PlayerFactory
import filepreview.MediaDurationProvider
import kotlin.math.max
import kotlin.math.min

/**
 * Each sender first removes a pending message of the same kind, so a burst of calls leaves only
 * the latest one queued. For example, three quick seekTo calls made before the worker handles the
 * first leave a single seek.
 */
internal open class TBLPreviewAudioPlayer(context: Context) : AudioPlayer {

    /**
     * AudioPlayer.play/pause/release/setSource 的实现类，用于响应控制指令。
     *
     * @constructor
     * @param appContext 应用Context
     * @param logTag 日志Tag，便于区分日志来源
     * @param requestFocus 是否请求AudioFocus
     */
    internal open class PlaybackController(
        val appContext: Context,
        val logTag: String = "TBLPreviewAudioPlayer",
        private val requestFocus: Boolean = true,
    ) : Handler.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {

        @Volatile
        var player: MediaPlayer? = null
            private set
        /**
         * The listener setters assign these fields directly on the caller's thread, and
         * releasePlayer clears all four. After a release they must be set again.
         */
        private var preparedListener: PreparedListener? = null
        private var errorListener: ErrorListener? = null
        private var playingListener: PlayingListener? = null
        private var progressListener: ProgressListener? = null

        /** 音频是否正在播放 */
        private var playing: Boolean = false

        /**
         * 准备完成前先缓存player
         */
        private var pendingPlayer: MediaPlayer? = null

        /**
         * 缓存音频的时长。
         */
        private var cachedDuration: Long? = null

        /**
         * 是否从0时刻开始播放。
         */
        private var restartFromStart: Boolean = false

        /**
         * 默认播放音量
         */
        protected open val volume: Float = 1F

        /**
         * 进度回调频率
         */
        private var tickIntervalMs: Long = 100

        /**
         * 准备超时时间
         */
        private var prepareTimeoutMs: Long = MediaDurationProvider.getExtensionDuration(null)

        /**
         * HandlerThread，用于不阻塞UI线程的进行播放启停、进度变更等操作。
         */
        private val thread: HandlerThread by lazy {
            // The thread is created and started on the first access to workerHandler and is named
            // after logTag. Every message dispatched by handleMessage runs on its looper.
            HandlerThread(logTag).also { it.start() }
        }

        /**
         * 响应播放控制指令的Handler
         */
        val workerHandler: Handler by lazy {
            // It uses this controller as its Handler.Callback, so each message sent here is routed
            // by its what code in handleMessage.
            Handler(thread.looper, this)
        }

        /**
         * 用于回调的Handler，在主线程回调。
         */
        protected val mainHandler: Handler by lazy {
            // It shares the same Callback, but only Runnables are posted here. A Message that
            // carries a Runnable runs that Runnable and does not reach handleMessage.
            Handler(Looper.getMainLooper(), this)
        }

        /**
         * MP attributes plays in music usage since it's playing a music for `Preview`.
         */
        protected open val audioAttributes: AudioAttributes by lazy {
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        }

        /**
         * The audio service is looked up only when a focus call is made. With requestFocus set to
         * false, it is never touched.
         */
        private val audioManager: AudioManager by lazy {
            appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }

        /**
         * Audio focus request used for media playing.
         */
        private val focusRequest: AudioFocusRequest by lazy {
            // The request is a single lazy instance because the same object must be passed to both
            // requestAudioFocus and abandonAudioFocusRequest. With setWillPauseWhenDucked(true),
            // duck events are delivered to onAudioFocusChange, which pauses on them.
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setOnAudioFocusChangeListener(this)
                .setAudioAttributes(audioAttributes)
                .setWillPauseWhenDucked(true)
                .build()
        }

        /**
         * 播放器设置完数据源和事件监听后回调，子类可进行扩展
         *
         * @param player 当前的播放器实例
         */
        @Synchronized
        open fun onPlayerAttached(player: MediaPlayer) {
        }

        /**
         * 发送播放进度
         */
        internal fun onProgressTick() {
            val innerPlayer = player ?: return
            // The loop reschedules itself. Each tick reports progress and queues the next tick
            // tickIntervalMs later, which at the default of 100 ms gives about ten reports a
            // second. Once playing is false, no tick is queued.
            if (this.playing) {
                notifyProgress(innerPlayer)
                workerHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, this.tickIntervalMs)
            }
        }

        internal fun pausePlayback(internalPlayer: MediaPlayer) {
            // The method returns early if the player already reports paused, so no duplicate "not
            // playing" event is sent.
            if (internalPlayer.isPaused) return
            FileLogger.debugWithTag(logTag, "onPausePlay")
            this.playing = false
            // Removing the queued tick ends the progress loop at once, rather than one interval
            // later.
            workerHandler.removeMessages(MSG_PROGRESS_TICK)
            internalPlayer.pause()
            // The listener is called directly when the code is already on the main thread and is
            // posted there otherwise. startPlayback, stopPlayback and notifyProgress use the same
            // pattern.
            if (mainHandler.looper.isCurrentThread) {
                playingListener?.onPlayingChanged(false)
            } else {
                mainHandler.post {
                    playingListener?.onPlayingChanged(false)
                }
            }
        }

        /**
         * 准备player，并播放
         */
        internal fun prepareAndPlay(uri: Uri) {
            var mp = this.player
            // An existing player is reused: it is stopped if playing and then reset. Without one,
            // a player still preparing from an earlier source is released and a new instance is
            // created with the default volume.
            if (mp != null) {
                if (mp.isPlaying) {
                    mp.stop()
                }
                mp.reset()
                FileLogger.debugWithTag(logTag, "onPrepareAndPlay: reset, prepare for ${uri.hashCode()}")
            } else {
                pendingPlayer?.release()
                mp = PlayerFactory.create(appContext)
                FileLogger.debugWithTag(logTag, "onPrepareAndPlay: create, prepare for ${uri.hashCode()}")
                mp.setVolume(volume)
            }

            // Both are cleared before the new source is set, so the old playing flag and the old
            // duration are not used while it prepares. getDuration reads the player's own value
            // until onPrepared caches a new one.
            this.playing = false
            this.cachedDuration = null

            mp.setSource(uri)
            mp.setLooping(false)
            mp.setOnPreparedListener(this)
            mp.setOnCompletionListener(this)
            mp.setOnErrorListener(this)
            // The subclass hook runs after the source and listeners are attached but before
            // prepareAsync, so it can configure the player before preparation starts.
            onPlayerAttached(mp)
            // The instance is recorded before prepareAsync so that onPrepared can recognise it as
            // the latest one.
            pendingPlayer = mp
            mp.prepareAsync()
            // Any earlier timeout is cleared so that only the newest prepare is timed. A
            // prepareTimeoutMs of 0 or less schedules no timeout.
            workerHandler.removeMessages(MSG_PREPARE_TIMEOUT)
            if (prepareTimeoutMs > 0) {
                workerHandler.sendEmptyMessageDelayed(MSG_PREPARE_TIMEOUT, prepareTimeoutMs)
            }
        }

        /**
         * 准备超时触发
         */
        internal fun onPrepareTimeout() {
            FileLogger.debugWithTag(logTag, "onPrepareTimeout")
            // pendingPlayer is passed so the report gets past onError's filter. When player is
            // null, any mp passes. When an existing player is being re-prepared, pendingPlayer is
            // that same instance.
            onError(pendingPlayer, 1, -1000, null)
            onRelease()
        }

        /**
         * 释放播放实例，并释放资源。
         */
        @Synchronized
        internal fun onRelease() {
            // The method prefers the prepared player and falls back to the one still preparing.
            // With neither, it returns without clearing listeners or queued messages. Both fields
            // are nulled before stopping, so isPlaying and volume readers see no player.
            val mp = player ?: pendingPlayer ?: return
            FileLogger.debugWithTag(logTag, "onRelease")
            player = null
            pendingPlayer = null
            stopAndReleaseFocus(mp)
            releasePlayer(mp)
        }

        /**
         * Besides releasing mp, it removes every queued message and posted Runnable on both
         * handlers, including the tick and the timeout. It also drops the four listeners and the
         * cached duration. An override that skips super leaves all of these in place.
         */
        open fun releasePlayer(mp: MediaPlayer) {
            mp.release()
            workerHandler.removeCallbacksAndMessages(null)
            mainHandler.removeCallbacksAndMessages(null)
            preparedListener = null
            errorListener = null
            playingListener = null
            progressListener = null
            cachedDuration = null
        }

        /**
         * 暂停播放，并释放AudioFocus。
         */
        internal fun pauseAndReleaseFocus(mp: MediaPlayer) {
            pausePlayback(mp)
            // Without requestFocus there is nothing to abandon, but the pause still happens.
            if (!requestFocus) return
            val result = audioManager.abandonAudioFocusRequest(focusRequest)
            FileLogger.debugWithTag(logTag, "onReleaseFocusAndPause: $result")
        }

        /**
         * 停止播放，并且释放AudioFocus
         */
        internal fun stopAndReleaseFocus(internalPlayer: MediaPlayer) {
            stopPlayback(internalPlayer)
            if (!requestFocus) return
            val result = audioManager.abandonAudioFocusRequest(focusRequest)
            FileLogger.debugWithTag(logTag, "onReleaseFocusAndStop: $result")
        }

        /**
         * 暂停播放，并释放AudioFocus
         */
        internal fun onPausePlay() {
            val internalPlayer = player
            // player is null before the first onPrepared and after a release, so in those states
            // the command is only logged. onResumePlay, onStopPlay and onSetVolume follow the same
            // rule.
            if (internalPlayer == null) {
                FileLogger.errorWithTag(logTag, "onPausePlay: ERROR!! player is not prepared.")
                return
            }
            pauseAndReleaseFocus(internalPlayer)
        }

        /**
         * 恢复播放
         */
        internal fun onResumePlay() {
            val internalPlayer = player
            if (internalPlayer == null) {
                FileLogger.errorWithTag(logTag, "onResumePlay: ERROR!! player is not prepared.")
                return
            }
            startWithFocus(internalPlayer)
        }

        /**
         * 停止播放，并且释放AudioFocus
         */
        internal fun onStopPlay() {
            val internalPlayer = player
            if (internalPlayer == null) {
                FileLogger.errorWithTag(logTag, "onStopPlay: ERROR!! player is not prepared.")
                return
            }
            stopAndReleaseFocus(internalPlayer)
        }

        /**
         * 请求AudioFocus，获得后开始播放
         */
        internal fun startWithFocus(internalPlayer: MediaPlayer) {
            if (!requestFocus) {
                startPlayback(internalPlayer)
                return
            }
            val result = audioManager.requestAudioFocus(focusRequest)
            FileLogger.debugWithTag(logTag, "onRequireFocusToPlay: $result")
            // Playback starts only on AUDIOFOCUS_REQUEST_GRANTED. Any other result leaves the
            // player as it was and sends no playing event.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                startPlayback(internalPlayer)
            }
        }

        /**
         * 进度跳转
         */
        internal fun onSeekTo(seekToParams: SeekParams) {
            // The target is clamped to the range 0 to duration. With a 60000 ms duration, 90000
            // seeks to 60000 and -500 seeks to 0. The pending tick is removed and is requeued only
            // while playing, so the next report comes a full interval after the seek.
            val (targetMs, previewMode) = seekToParams
            val internalPlayer = this.player ?: return
            workerHandler.removeMessages(MSG_PROGRESS_TICK)
            val duration = getDuration(internalPlayer)
            internalPlayer.seekTo(max(0L, min(targetMs, duration)), previewMode)

            if (playing) {
                workerHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, this.tickIntervalMs)
            }
        }

        /**
         * 调节播放音量[setVolume]
         */
        internal fun onSetVolume(volume: Float) {
            val internalPlayer = player
            if (internalPlayer == null) {
                FileLogger.errorWithTag(logTag, "onSetVolume: ERROR!! player is not prepared.")
                return
            }
            FileLogger.debugWithTag(logTag, "onSetVolume: volume=$volume")
            internalPlayer.setVolume(volume)
        }

        /**
         * 真正开始播放的执行动作
         */
        private fun startPlayback(mp: MediaPlayer) {
            // The method returns early if the player is already playing, so a focus gain during
            // playback does not start a second tick chain.
            if (mp.isPlaying) return
            FileLogger.debugWithTag(logTag, "onStartPlay")
            mp.start()
            // After onCompletion sets restartFromStart, the player is started and then moved to 0,
            // so playing again after the end replays from the beginning. The flag is cleared on
            // every start.
            if (this.restartFromStart) {
                mp.seekTo(0L)
            }
            this.restartFromStart = false
            this.playing = true
            workerHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, this.tickIntervalMs)
            if (mainHandler.looper.isCurrentThread) {
                playingListener?.onPlayingChanged(true)
            } else {
                mainHandler.post {
                    playingListener?.onPlayingChanged(true)
                }
            }
        }

        /**
         * 真正停止播放的执行动作
         */
        private fun stopPlayback(internalPlayer: MediaPlayer) {
            // The method is skipped if the player is already stopped, so an onRelease after
            // onStopPlay sends no second "not playing" event.
            if (internalPlayer.isStopped) return
            FileLogger.debugWithTag(logTag, "onStopPlay")
            this.playing = false
            workerHandler.removeMessages(MSG_PROGRESS_TICK)
            internalPlayer.stop()
            if (mainHandler.looper.isCurrentThread) {
                playingListener?.onPlayingChanged(false)
            } else {
                mainHandler.post {
                    playingListener?.onPlayingChanged(false)
                }
            }
        }

        /**
         * 获取音频时长，优先使用缓存的时长。
         */
        private fun getDuration(internalPlayer: MediaPlayer): Long {
            // cachedDuration is filled in onPrepared and cleared for a new source or on release.
            // While it is null, the player is asked directly.
            return cachedDuration ?: internalPlayer.duration
        }

        /**
         * 播放进度回调接口方法。
         */
        internal fun notifyProgress(internalPlayer: MediaPlayer) {
            val listener = this.progressListener ?: return
            // Position and duration are read on the calling thread before posting, so the listener
            // receives the values from that moment.
            val position = internalPlayer.currentPosition
            val duration = getDuration(internalPlayer)

            if (mainHandler.looper.isCurrentThread) {
                listener.onProgress(position, duration)
            } else {
                mainHandler.post { listener.onProgress(position, duration) }
            }
        }

        /**
         * 设置播放事件监听接口
         */
        internal fun setPlayingListener(listener: PlayingListener) {
            this.playingListener = listener
        }

        /**
         * 更新播放状态回调接口方法。
         */
        internal fun callbackPrepared(prepared: Boolean) {
            FileLogger.debugWithTag(logTag, "callbackPrepared: $prepared")
            // This callback is always posted, even when the code is already on the main thread.
            // preparedListener is read only when the Runnable runs.
            mainHandler.post { preparedListener?.onPrepared(prepared) }
        }

        internal fun setErrorListener(listener: ErrorListener) {
            this.errorListener = listener
        }

        /**
         * 设置准备超时时间
         */
        internal fun setPrepareTimeout(timeoutMs: Long) {
            // The value is read only by prepareAndPlay, so it applies from the next source onward.
            // A timeout that is already queued keeps its old delay.
            this.prepareTimeoutMs = timeoutMs
        }

        internal fun setPreparedListener(listener: PreparedListener) {
            this.preparedListener = listener
        }

        internal fun setProgressListener(listener: ProgressListener) {
            this.progressListener = listener
        }

        /**
         * OnPreparedListener接口方法，player可以播放时回调
         *
         * @param mediaPlayer player实例
         */
        override fun onPrepared(mediaPlayer: MediaPlayer) {
            FileLogger.debugWithTag(logTag, "onPrepared: $mediaPlayer")
            // Callbacks from any instance other than the latest pendingPlayer are ignored, such as
            // one replaced by a newer setSource before it finished preparing.
            if (mediaPlayer != pendingPlayer) return
            workerHandler.removeMessages(MSG_PREPARE_TIMEOUT)
            pendingPlayer = null
            player = mediaPlayer
            cachedDuration = mediaPlayer.duration
            // The flag is set before onPlayerReady so the default callbackPrepared(this.playing)
            // reports true. The following notifyProgress sends the start position together with
            // the duration cached just above.
            playing = true // 以播放状态开始
            onPlayerReady(mediaPlayer)
            notifyProgress(mediaPlayer)
        }

        /**
         * 准备就绪接口，子类可进行扩展
         */
        open fun onPlayerReady(mediaPlayer: MediaPlayer) {
            // By default the playing flag is reported as the prepared value. A subclass may
            // override this to report something else.
            callbackPrepared(this.playing)
        }

        /**
         * MP到达结尾
         */
        override fun onCompletion(mp: MediaPlayer?) {
            // Completions from any player other than the current one are ignored. Setting
            // restartFromStart makes the next start seek to 0, and focus is abandoned as with a
            // user pause.
            if (this.player == mp && mp != null) {
                FileLogger.debugWithTag(logTag, "onCompletion")
                this.restartFromStart = true
                pauseAndReleaseFocus(mp)
            }
        }

        /**
         * This runs on the worker thread. Unknown codes return false so the Handler falls back to
         * its own handleMessage. The obj casts rely on the senders: a Uri for prepare, SeekParams
         * for seek and a Float for volume.
         */
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_PREPARE_AND_PLAY -> {
                    val uri = msg.obj as Uri
                    prepareAndPlay(uri)
                }

                MSG_RESUME_PLAY -> {
                    onResumePlay()
                }

                MSG_PAUSE_PLAY -> {
                    onPausePlay()
                }

                MSG_STOP_PLAY -> {
                    onStopPlay()
                }

                MSG_SEEK_TO -> {
                    onSeekTo(msg.obj as SeekParams)
                }

                MSG_RELEASE -> {
                    onRelease()
                }

                MSG_PROGRESS_TICK -> {
                    onProgressTick()
                }

                MSG_SET_VOLUME -> {
                    onSetVolume(msg.obj as Float)
                }

                MSG_PREPARE_TIMEOUT -> {
                    onPrepareTimeout()
                }
                else -> return false
            }
            return true
        }

        /**
         * MP发生错误
         */
        override fun onError(
            mp: MediaPlayer?,
            errorType: Int,
            errorCode: Int,
            extra: String?,
        ): Boolean {
            // While a prepared player exists, errors from a different instance or a null mp are
            // ignored. While player is null, as during a first prepare, every error is accepted.
            val curPlayer = player
            if (curPlayer != null &&
                (mp == null || curPlayer != mp)
            ) {
                return false
            }
            // The timeout is cleared before the listener check, so no timeout report follows an
            // error that was already handled. The method returns false on every path.
            workerHandler.removeMessages(MSG_PREPARE_TIMEOUT)
            FileLogger.errorWithTag(
                logTag,
                "onError: errorType=$errorType, errorCode=$errorCode, extra=$extra",
            )
            // The listener is captured before posting, so the posted Runnable still holds it even
            // if the field is cleared afterwards.
            val listener = this.errorListener ?: return false
            mainHandler.post { listener.onError(errorType, errorCode, extra) }
            return false
        }

        /**
         * response to AudioFocus event.
         *
         * @param state the new AudioFocus state
         */
        override fun onAudioFocusChange(state: Int) {
            // Focus changes are ignored until a player is prepared. All three kinds of loss pause
            // without abandoning focus, so a later gain restarts playback through startPlayback.
            val curPlayer = player ?: return
            FileLogger.debugWithTag(logTag, "onAudioFocusChange: $state")
            when (state) {
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                -> {
                    pausePlayback(curPlayer)
                }

                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN,
                -> {
                    startPlayback(curPlayer)
                }

                else -> { /* no-op */
                }
            }
        }
    }

    /**
     * These are the what codes handled by handleMessage. MSG_PROGRESS_TICK and MSG_PREPARE_TIMEOUT
     * are queued by the controller itself, and the rest come from the outer class.
     */
    companion object {
        /** 准备并播放 */
        const val MSG_PREPARE_AND_PLAY: Int = 101

        /** 主动恢复播放 */
        const val MSG_RESUME_PLAY: Int = 102

        /** 主动暂停播放 */
        const val MSG_PAUSE_PLAY: Int = 103

        /** 主动终止播放 */
        const val MSG_STOP_PLAY: Int = 104

        /** 进度跳转 */
        const val MSG_SEEK_TO: Int = 105

        /** 释放资源 */
        const val MSG_RELEASE: Int = 106

        /** 播放进度 */
        const val MSG_PROGRESS_TICK: Int = 107

        /** 音量设置 */
        const val MSG_SET_VOLUME: Int = 108

        /** 准备超时 */
        const val MSG_PREPARE_TIMEOUT: Int = 109
    }

    /**
     * The controller is built from the application Context rather than the one passed in. The
     * property is open so a subclass can supply a controller with another logTag, focus mode or
     * volume.
     */
    protected open val controller = PlaybackController(context.applicationContext)

    private var currentUri: Uri? = null

    override fun setSource(uri: Uri) {
        // A call with a Uri equal to currentUri is ignored, so only a different source triggers a
        // reset and a new prepare.
        if (currentUri == uri) return
        currentUri = uri
        controller.workerHandler.removeMessages(MSG_PREPARE_AND_PLAY)
        Message.obtain(controller.workerHandler, MSG_PREPARE_AND_PLAY, uri).sendToTarget()
    }

    override fun play() {
        // The pending resume is replaced rather than queued twice. pause and release follow the
        // same rule.
        controller.workerHandler.removeMessages(MSG_RESUME_PLAY)
        controller.workerHandler.sendEmptyMessage(MSG_RESUME_PLAY)
    }

    override fun pause() {
        controller.workerHandler.removeMessages(MSG_PAUSE_PLAY)
        controller.workerHandler.sendEmptyMessage(MSG_PAUSE_PLAY)
    }

    override fun seekTo(positionMs: Long, previewMode: Boolean) {
        controller.workerHandler.removeMessages(MSG_SEEK_TO)
        val params = SeekParams(positionMs, previewMode)
        Message.obtain(controller.workerHandler, MSG_SEEK_TO, params).sendToTarget()
    }

    override fun release() {
        controller.workerHandler.removeMessages(MSG_RELEASE)
        controller.workerHandler.sendEmptyMessage(MSG_RELEASE)
    }

    /**
     * The value is read on the caller's thread from the volatile player field. It is false before
     * the first onPrepared and after a release, and volume returns 0F in the same cases.
     */
    override val isPlaying: Boolean
        get() = controller.player?.isPlaying ?: false

    override val volume: Float
        get() = controller.player?.volume ?: 0F

    override fun setVolume(volume: Float) {
        // The value is clamped to the range 0 to 1 before sending, so 1.5 becomes 1 and -0.2
        // becomes 0.
        val vol = max(0F, min(1F, volume))
        controller.workerHandler.removeMessages(MSG_SET_VOLUME)
        Message.obtain(controller.workerHandler, MSG_SET_VOLUME, vol).sendToTarget()
    }

    /**
     * The listener setters write controller fields directly from the caller's thread rather than
     * through a message, so they take effect before any command still waiting in the queue.
     */
    override fun setPlayingListener(listener: PlayingListener): AudioPlayer = apply {
        controller.setPlayingListener(listener)
    }

    override fun setErrorListener(listener: ErrorListener): AudioPlayer = apply {
        controller.setErrorListener(listener)
    }

    override fun setPreparedListener(listener: PreparedListener): AudioPlayer = apply {
        controller.setPreparedListener(listener)
    }

    override fun setProgressListener(listener: ProgressListener): AudioPlayer = apply {
        controller.setProgressListener(listener)
    }

    /**
     * Only the next setSource uses this value, so it has to be called before setSource to cover
     * that prepare.
     */
    override fun setPrepareTimeout(timeoutMs: Long): AudioPlayer {
        return apply {
            controller.setPrepareTimeout(timeoutMs)
        }
    }

    /**
     * Both seek arguments are bundled into a single Message.obj, which onSeekTo destructures.
     */
    data class SeekParams(
        val position: Long,
        val previewMode: Boolean,
    )
}
