/*
 * Shows the playback controls for a video preview: a play/pause button, a mute button, a seek bar,
 * and position and duration texts. The owner pushes state in through setDuration, setProgress,
 * setVideoPlayState and setVideoVolumeState, and hears of user actions through three optional
 * listeners. Seek bar values use the unit from TimeUtils.millisToTenths and are converted back
 * with tenthsToMillis before they reach a listener or the position text. The isSeeking flag is set
 * and cleared by the seek bar callbacks, and while it is set, setProgress cannot move the thumb.
 */
package com.oplus.filemanager.preview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.garberex.appcompat.seekbar.COUISeekBar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import filepreview.TimeUtils
import preview2.ColorRes
import preview2.DrawableRes
import preview2.IdRes
import preview2.LayoutRes

// 视频预览-播放栏
class PreviewVideoPlayBar(
    context: Context, attrs: AttributeSet?
) : RelativeLayout(context, attrs), COUISeekBar.l_2 {

    companion object {
        private const val TAG = "PreviewVideoPlayBar"
    }

    // 拖动进度条进度改变监听器
    private var seekProgressListener: OnSeekProgressListener? = null

    // 点击播放按钮监听器
    private var playButtonListener: OnPlayButtonListener? = null

    // 点击静音按钮监听器
    private var volumeButtonListener: OnVolumeButtonListener? = null

    // 是否正在拖动进度条
    private var isSeeking = false

    // 是否正在播放
    private var isPlaying = false

    // 是否静音
    private var isVolumeMuted = true

    private val playButton: AppCompatImageView
    private val volumeButton: AppCompatImageView
    private val positionText: AppCompatTextView
    private val durationText: AppCompatTextView
    private val seekBar: COUISeekBar

    // 监听拖动进度条进度改变
    interface OnSeekProgressListener {
        fun onSeekProgress(progress: Long, fromUser: Boolean)
    }

    // 监听点击播放按钮
    interface OnPlayButtonListener {
        fun onPlayStateChanged(isPlaying: Boolean)
    }

    // 监听点击静音按钮
    interface OnVolumeButtonListener {
        fun onVolumeStateChanged(isMuted: Boolean)
    }

    /**
     * No icon or content description is set here, so both buttons show what the layout declares
     * until setVideoPlayState or setVideoVolumeState runs. The seek bar maximum keeps its layout
     * value until setDuration is called.
     */
    init {
        LayoutInflater.from(context).inflate(LayoutRes.widget_preview_video_play_bar, this)
        setBackgroundColor(context.getColor(ColorRes.preview_video_play_bar_bg))
        playButton = findViewById(IdRes.preview_video_play_button)
        playButton.setOnClickListener { view: View? -> this.onPlayButtonClick(view) }
        volumeButton = findViewById(IdRes.preview_video_volume_button)
        volumeButton.setOnClickListener { view: View? -> this.onVolumeButtonClick(view) }
        positionText = findViewById(IdRes.preview_video_play_position)
        durationText = findViewById(IdRes.preview_video_play_duration)
        seekBar = findViewById(IdRes.preview_video_play_seek)
        seekBar.setMin(0)
        seekBar.setOnSeekBarChangeListener(this)
    }

    // 监听点击播放按钮
    private fun onPlayButtonClick(view: View?) {
        // The listener gets the state from before the click, so true means playback was running
        // and is now being paused. The icon is then flipped here, without waiting for the player.
        playButtonListener?.onPlayStateChanged(isPlaying)
        setVideoPlayState(!isPlaying)
    }

    // 拖动停止
    override fun a(seekBar: COUISeekBar?) {
        // Clearing the flag first lets later setProgress calls move the thumb again. The final
        // position is then reported with false to mark the drag as finished.
        isSeeking = false
        seekBar?.let {
            val progress: Long = TimeUtils.tenthsToMillis(it.getProgress())
            seekProgressListener?.onSeekProgress(progress, false)
        }
    }

    // 拖动进度条进度改变
    override fun b(seekBar: COUISeekBar?, progress: Int, fromUser: Boolean) {
        // The position text is updated nowhere else in this class.
        val millis = TimeUtils.tenthsToMillis(progress)
        positionText.text = TimeUtils.formatDuration(millis)
        // The second argument is isSeeking, not fromUser, so the listener sees true while a drag
        // is running and false otherwise.
        if (fromUser) {
            seekProgressListener?.onSeekProgress(millis, isSeeking)
        }
    }

    // 拖动开始
    override fun c(seekBar: COUISeekBar?) {
        isSeeking = true
    }

    /**
     * Reports every touch as handled, whatever the children did with it, so touches on the bar,
     * even on its empty areas, are not passed to views beneath it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        super.dispatchTouchEvent(ev)
        return true
    }

    // 监听点击静音按钮
    fun onVolumeButtonClick(view: View?) {
        // Unlike the play button, this listener receives the new state: true means the user asked
        // to mute.
        volumeButtonListener?.onVolumeStateChanged(!isVolumeMuted)
        setVideoVolumeState(!isVolumeMuted)
    }

    fun clearListeners() {
        seekProgressListener = null
        playButtonListener = null
        volumeButtonListener = null
    }

    fun setDuration(duration: Long) {
        val millis = TimeUtils.millisToTenths(duration)
        // The comparison is made in seek bar units, so setting the same duration again returns
        // early without logging or rewriting the duration text.
        if (seekBar.getMax() == millis) {
            return
        }
        FileLogger.debugWithTag(TAG, "setDuration: duration=$duration")
        seekBar.setMax(millis)
        durationText.text = TimeUtils.formatDuration(duration)
    }

    fun setOnClickPlayButtonListener(listener: OnPlayButtonListener) {
        this.playButtonListener = listener
    }

    fun setOnClickVolumeButtonListener(listener: OnVolumeButtonListener) {
        this.volumeButtonListener = listener
    }

    fun setOnSeekPlayProgressListener(listener: OnSeekProgressListener) {
        this.seekProgressListener = listener
    }

    fun setProgress(progress: Long) {
        // Playback updates are dropped while the user drags, so the thumb stays under the finger.
        if (isSeeking) {
            return
        }
        val millis = TimeUtils.millisToTenths(progress)
        if (seekBar.getProgress() == millis) {
            return
        }
        seekBar.setProgress(millis)
    }

    /**
     * Only the flag, the icon and the content description change here; playButtonListener is not
     * notified.
     */
    fun setVideoPlayState(isPlaying: Boolean) {
        this.isPlaying = isPlaying
        if (isPlaying) {
            playButton.setImageResource(DrawableRes.preview_icon_media_pause)
            TimeUtils.setContentDescriptionRes(playButton, FileManagerStringIds.pause)
        } else {
            playButton.setImageResource(DrawableRes.preview_icon_media_play)
            TimeUtils.setContentDescriptionRes(playButton, FileManagerStringIds.media_play)
        }
    }

    /**
     * As with setVideoPlayState, no listener is notified. The icon shows the current state, while
     * the content description names the action a click would perform.
     */
    fun setVideoVolumeState(isMuted: Boolean) {
        this.isVolumeMuted = isMuted
        if (isMuted) {
            volumeButton.setImageResource(DrawableRes.preview_icon_media_volume_mute)
            TimeUtils.setContentDescriptionRes(volumeButton, FileManagerStringIds.media_unmute)
        } else {
            volumeButton.setImageResource(DrawableRes.preview_icon_media_volume_voice)
            TimeUtils.setContentDescriptionRes(volumeButton, FileManagerStringIds.media_mute)
        }
    }
}
