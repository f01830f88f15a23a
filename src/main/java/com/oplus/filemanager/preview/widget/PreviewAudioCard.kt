package com.oplus.filemanager.preview.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.garberex.appcompat.imageview.FileMgrCOUIRoundImageView
import com.garberex.appcompat.seekbar.COUISeekBar
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.TextViewSnippet
import filepreview.TimeUtils
import preview2.DimenRes
import preview2.DrawableRes
import preview2.IdRes
import preview2.LayoutRes

/**
 * The audio preview card layout.
 */
class PreviewAudioCard(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs), COUISeekBar.OnSeekBarChangeListener {
    /** Play button click listener. */
    interface OnPlayButtonClickListener {
        /**
         * On click play button.
         *
         * @param isPlaying The current audio is playing.
         */
        fun onPlayButtonClick(isPlaying: Boolean)
    }

    /** Seek duration listener. */
    interface OnSeekProgressListener {
        /**
         * On seek player progress.
         *
         * @param position The player seek progress and duration milliseconds.
         * @param fromUser Is user drag the seek bar progress.
         */
        fun onSeekProgress(position: Long, fromUser: Boolean)
    }

    /** The round image view of audio cover. */
    private val coverView: FileMgrCOUIRoundImageView

    /** The audio cover frame. */
    private val coverFrame: FrameLayout

    /** The default audio cover view. */
    private val defaultIconView: AppCompatImageView

    /** The default background view. */
    private val defaultBackgroundView: AppCompatImageView

    /** The audio name view. */
    private val fileNameView: TextViewSnippet

    /** The audio artist view. */
    private val artistView: AppCompatTextView

    /** The audio player position view. */
    private val playPositionView: AppCompatTextView

    /** The audio duration view. */
    private val durationView: AppCompatTextView

    /** The play seek bar view. */
    private val seekBar: COUISeekBar

    /** The play button view. */
    private val playButton: AppCompatImageView

    /** The seek progress listener. */
    private var seekListener: OnSeekProgressListener? = null

    /** The play button click listener. */
    private var clickListener: OnPlayButtonClickListener? = null

    /** The record flag of user seek. */
    private var userSeeking = false

    /** The record flag of audio playing. */
    private var playing = false

    init {
        LayoutInflater.from(context).inflate(LayoutRes.widget_preview_audio_card, this)
        coverView = findViewById(IdRes.preview_audio_cover)
        coverView.setBorderWidth(context.resources.getDimensionPixelOffset(DimenRes.preview_image_stroke_width))
        coverFrame = findViewById(IdRes.preview_audio_cover_frame)
        defaultIconView = findViewById(IdRes.preview_audio_cover_def_ic)
        defaultBackgroundView = findViewById(IdRes.preview_audio_cover_def_bg)
        val elevation = context.resources.getDimension(DimenRes.preview_audio_cover_elevation)
        // The default icon sits one unit above its background so it is drawn on top.
        defaultBackgroundView.setZ(elevation)
        defaultIconView.setZ(elevation + 1)
        // Start in the no-cover state.
        setAudioCover(null)
        fileNameView = findViewById(IdRes.preview_audio_file_name)
        artistView = findViewById(IdRes.preview_audio_artist)
        setAudioArtist(null)
        playPositionView = findViewById(IdRes.preview_audio_play_position)
        durationView = findViewById(IdRes.preview_audio_play_duration)
        seekBar = findViewById(IdRes.preview_audio_play_seek)
        // The seek bar works in tenths of a second, converted through TimeUtils in both
        // directions.
        seekBar.setMin(0)
        seekBar.setOnSeekBarChangeListener(this)
        playButton = findViewById(IdRes.preview_audio_play_button)
        playButton.setOnClickListener(this::onPlayButtonClicked)
        gravity = Gravity.CENTER
        setBackgroundResource(DrawableRes.preview_widget_card_background)
    }

    /**
     * The seek player progress.
     *
     * @param milliSeconds The seek duration in milliseconds.
     */
    fun setProgress(milliSeconds: Long) {
        // Playback progress is ignored while the user drags, so the thumb does not jump under the
        // finger.
        if (userSeeking) return
        val tenthsSeconds = TimeUtils.millisToTenths(milliSeconds)
        // Skipping an unchanged value avoids a redundant onProgressChanged and text update.
        if (seekBar.progress == tenthsSeconds) return
        seekBar.progress = tenthsSeconds
    }

    /**
     * The audio duration in milliseconds.
     *
     * @param milliSeconds The audio duration.
     */
    fun setDuration(milliSeconds: Long) {
        val tenthsSeconds = TimeUtils.millisToTenths(milliSeconds)
        // An unchanged duration skips the log and the text update.
        if (seekBar.max == tenthsSeconds) return
        FileLogger.debugWithTag(TAG, "setDuration: duration=$milliSeconds")
        seekBar.max = tenthsSeconds
        durationView.text = TimeUtils.formatDuration(milliSeconds)
    }

    /**
     * The audio file name.
     *
     * @param fileName The audio file name.
     */
    fun setAudioFileName(fileName: String?) {
        fileNameView.text = fileName
        fileNameView.setTextViewStyle()
    }

    /**
     * The media artist.
     *
     * @param artist The media artist.
     */
    fun setAudioArtist(artist: String?) {
        // An empty artist keeps its space: INVISIBLE plus a single space keeps the row height, so
        // the layout does not shift.
        if (artist.isNullOrEmpty()) {
            artistView.visibility = View.INVISIBLE
            artistView.text = " "
        } else {
            artistView.text = artist
            artistView.visibility = View.VISIBLE
        }
    }

    /**
     * The audio cover.
     *
     * @param bitmap The audio cover.
     */
    fun setAudioCover(bitmap: Bitmap?) {
        // With no bitmap, the cover view is hidden and the default icon and background shown
        // instead.
        if (bitmap == null) {
            coverView.setImageResource(DrawableResources.ic_file_audio)
            coverView.visibility = View.GONE
            defaultBackgroundView.visibility = View.VISIBLE
            defaultIconView.visibility = View.VISIBLE
        } else {
            coverView.setImageBitmap(bitmap)
            coverView.visibility = View.VISIBLE
            defaultBackgroundView.visibility = View.GONE
            defaultIconView.visibility = View.GONE
        }
    }

    /**
     * The seek progress listener.
     *
     * @param listener The seek progress listener.
     */
    fun setOnSeekPlayProgressListener(listener: OnSeekProgressListener) {
        seekListener = listener
    }

    /**
     * The play button click listener.
     *
     * @param listener The play button click listener.
     */
    fun setOnClickPlayButtonListener(listener: OnPlayButtonClickListener) {
        clickListener = listener
    }

    /**
     * The audio play state.
     *
     * @param isPlaying The audio is playing.
     */
    fun setAudioPlayState(isPlaying: Boolean) {
        playing = isPlaying
        if (isPlaying) {
            playButton.setImageResource(DrawableRes.preview_icon_media_pause)
            TimeUtils.setContentDescriptionRes(playButton, FileManagerStringIds.pause)
        } else {
            playButton.setImageResource(DrawableRes.preview_icon_media_play)
            TimeUtils.setContentDescriptionRes(playButton, FileManagerStringIds.media_play)
        }
    }

    /**
     * Release the listeners of audio play card.
     */
    fun reset() {
        // Only the listeners are dropped; the displayed progress, duration and play state stay.
        seekListener = null
        clickListener = null
    }

    override fun onStartTrackingTouch(bar: COUISeekBar?) {
        userSeeking = true
    }

    /**
     * The position text follows every change, including programmatic ones. Only user changes reach
     * the listener, with fromUser true while a drag is in progress.
     */
    override fun onProgressChanged(bar: COUISeekBar?, progress: Int, fromUser: Boolean) {
        val milliSeconds = TimeUtils.tenthsToMillis(progress)
        playPositionView.text = TimeUtils.formatDuration(milliSeconds)
        if (fromUser) {
            seekListener?.onSeekProgress(milliSeconds, userSeeking)
        }
    }

    /**
     * The final position after a drag is reported once more, with fromUser false.
     */
    override fun onStopTrackingTouch(bar: COUISeekBar?) {
        userSeeking = false
        bar?.let {
            val tenthsSeconds = bar.progress
            val milliSeconds = TimeUtils.tenthsToMillis(tenthsSeconds)
            seekListener?.onSeekProgress(milliSeconds, false)
        }
    }

    /**
     * The listener receives the state before the toggle. The icon flips at once; the owner can
     * correct it through setAudioPlayState.
     */
    private fun onPlayButtonClicked(view: View) {
        clickListener?.onPlayButtonClick(playing)
        setAudioPlayState(!playing)
    }

    /**
     * The companion object of [PreviewAudioCard].
     */
    private companion object {
        const val TAG = "PreviewAudioCard"
    }
}
