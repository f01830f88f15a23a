/*
 * Draws a file thumbnail image, then layers status icons, a border and a translucent hover overlay
 * on top of it. onDraw calls drawBitmap, which skips unusable bitmaps and can ask a LoadCallback
 * to reload. It then calls drawContent, which places the CShot, DRM and file-label icons and picks
 * a border painter. setBorderInfo turns mStrokeStyle into mBorderRadius, mBorderSize and the
 * shared mPaint, and every corner painter goes through drawRoundedPath. Hover enter and exit start
 * two ValueAnimators that fade mAlpha, which dispatchDraw uses to paint the overlay after
 * everything else.
 */
package com.velvatra.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.LinearInterpolator

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import app.ui.DividerColorSupplier
import app.ui.DividerPaintSupplier
import app.thumbnail3.RoundedPathCache

import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StyleableResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils

open class FileThumbView : AppCompatImageView {
    /**
     * Counts reload requests made by drawBitmap for an unusable bitmap; once it reaches 5, later
     * draws only log and skip the image.
     */
    var mErrorLoadTimes: Int = 0

    /**
     * Only a BitmapDrawable is checked; any other drawable goes straight to the image view's own
     * drawing. A null or recycled bitmap, or one whose byte count exceeds 104857600, is not drawn,
     * so the icons and border still paint over an empty thumbnail.
     */
    open fun drawBitmap(canvas: Canvas) {
        val drawable = getDrawable()
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (bitmap == null || bitmap.isRecycled()) {
                FileLogger.errorWithTag("FileThumbView", "onDraw: BitmapDrawable is null or recycled, recycled=" + bitmap?.isRecycled)
                // Each failed draw can request one reload, so at most five retries are asked of
                // the callback; if no callback is set, the counter still advances.
                if (mErrorLoadTimes < 5) {
                    mErrorLoadTimes++
                    loadCallback?.retryLoad()
                }
                return
            }
            if (bitmap.getByteCount() > 104857600) {
                FileLogger.errorWithTag("FileThumbView", "onDraw: BitmapDrawable size is big than 104857600")
                return
            }
        }
        // super.onDraw is the image view's own drawing, not this class's onDraw override, so this
        // does not recurse.
        super.onDraw(canvas)
    }

    /**
     * Subclasses add layers before or after this call; the border is painted last here, so it sits
     * over the three icons.
     */
    open fun drawContent(canvas: Canvas) {
        // 绘制CShot标识
        drawCShotIcon(canvas)
        // 绘制DRM标识
        drawDrmIcon(canvas)
        // 绘制文件标签标识
        drawFileLabel(canvas)
        // useStrokeStyle starts true with strokeStyleValue 0, so by default a border with all
        // corners rounded is drawn; drawBorder is used only after setStrokeOptions turns the style
        // path off.
        if (useStrokeStyle) {
            drawStrokeStyle(canvas, strokeStyleValue)
        } else {
            drawBorder(canvas)
        }
    }

    /**
     * Setting true loads the DRM drawable once and keeps it; setting false only hides it, because
     * drawDrmIcon checks this flag.
     */
    var drmState: Boolean = false
        set(isDrm) {
            field = isDrm
            if (isDrm && this.drmDrawable == null) {
                drmDrawable =
                    ContextCompat.getDrawable(context, DrawableResources.ic_drm_thumb)
            }
        }

    private var drmDrawable: Drawable? = null

    /**
     * Follows the same load-once-and-keep rule as drmState, for the badge drawn at the
     * bottom-leading corner.
     */
    var imgCShotState: Boolean = false
        set(showImgCShot) {
            field = showImgCShot
            if (showImgCShot && cShotDrawable == null) {
                cShotDrawable = ContextCompat.getDrawable(
                    context,
                    DrawableResources.ic_cshot_btn
                )
            }
        }

    private var cShotDrawable: Drawable? = null

    /**
     * Loads the label badge on the first true; drawFileLabel places it in the top-trailing corner.
     */
    var fileLabelFlag: Boolean = false
        set(flag) {
            field = flag
            if (flag && fileLabelDrawable == null) {
                fileLabelDrawable = ContextCompat.getDrawable(
                    context,
                    DrawableResources.ic_file_label_flag_on_img
                )
            }
        }

    private var fileLabelDrawable: Drawable? = null

    interface LoadCallback {
        fun retryLoad()
    }

    /**
     * Set through setCallBack; drawBitmap calls retryLoad on it when the bitmap cannot be drawn.
     */
    private var loadCallback: LoadCallback? = null

    //用于判定使用哪种样式进行绘制
    protected var useStrokeStyle: Boolean = true

    //用于控制具体绘制边框的形状类型
    protected var strokeStyleValue: Int = 0

    /**
     * These values only affect which painter drawContent picks; they do not change mStrokeStyle,
     * the radius or the size.
     */
    fun setStrokeOptions(useStrokeStyle: Boolean, strokeStyleValue: Int) {
        this.useStrokeStyle = useStrokeStyle
        this.strokeStyleValue = strokeStyleValue
    }

    /**
     * Shared by every border painter; setBorderInfo and setBorderStyle keep its color and stroke
     * width in step with mBorderColor and mBorderSize.
     */
    private val mPaint: Paint by lazy(DividerPaintSupplier(this))
    private val mDefaultBorderRadius = 0f
    private val mDefaultBorderSize = 0f
    private val mDefaultBorderColor: Int by lazy(DividerColorSupplier(this))

    /**
     * setBorderInfo, setBorderStyle and onSizeChanged can all overwrite the radius and size, so
     * the last writer wins.
     */
    var mBorderRadius: Float = mDefaultBorderRadius
    var mBorderSize: Float = mDefaultBorderSize
    var mBorderColor: Int = 0
    /**
     * Border shape selector, read from the attribute and from setStrokeStyle; it is separate from
     * strokeStyleValue, which picks the corner painter.
     */
    var mStrokeStyle: Int = 0

    @JvmOverloads
    constructor(context: Context, attr: AttributeSet?, defStyle: Int = 0) : super(
        context,
        attr,
        defStyle
    ) {
        // Kotlin runs the property initializers before this body, so mPaint, mPaintBg and the
        // defaults already exist here. Any exception is logged and swallowed.
        try {
            with(context.obtainStyledAttributes(attr, StyleableResources.FileThumbView)) {
                // Each read falls back to the field's current value, so a missing attribute leaves
                // the radius and size at 0f.
                mBorderRadius =
                    getDimension(
                        StyleableResources.FileThumbView_border_radius,
                        this@FileThumbView.mBorderRadius
                    )
                mBorderSize =
                    getDimension(
                        StyleableResources.FileThumbView_border_size,
                        this@FileThumbView.mBorderSize
                    )
                mBorderColor =
                    getColor(
                        StyleableResources.FileThumbView_border_color,
                        this@FileThumbView.mDefaultBorderColor
                    )
                // Reads -1 when the attribute is absent; no branch of setBorderInfo matches that
                // value, so the radius and size stay as read from the attributes.
                mStrokeStyle =
                    getInt(
                        StyleableResources.FileThumbView_oplus_thumb_stroke_style,
                        -1
                    )
                // A TypedArray must be recycled once reading is done; nothing may read from it
                // after this.
                recycle()
            }

            // Must run after the attributes are read, because it branches on mStrokeStyle and sets
            // a default mBorderSize only while the size is still 0.
            setBorderInfo()

            // Also creates the lateinit fadeInAnimator and fadeOutAnimator, which onHoverEvent and
            // onConfigurationChanged need.
            updateMaxAlpha()
            initState()

        } catch (e: Exception) {
            FileLogger.errorWithTagAndThrowable("FileThumbView", "constructor", e)
        }
    }

    /**
     * The default stroke width is read from resources on each call, not stored.
     */
    private fun setBorderInfo(defaultStrokeSize: Float = context.resources.getDimension(DimenResources.divider_stroke_width)) {
        when (mStrokeStyle) {
            0 -> {
               // With size 0, the half-width test in drawBorder and drawStrokeStyle fails, so no
               // border is painted.
               mBorderSize = 0f
            }
            1 -> {
                // Uses measuredWidth, which is 0 before the first measure; onSizeChanged sets it
                // again once the view is sized.
                // Example: 96 px wide gives a radius of 22 px.
                mBorderRadius = measuredWidth*0.22916667f
                // An explicit size from the attributes or setBorderStyle is kept; only a zero size
                // takes the default.
                if(mBorderSize == 0f) {
                    mBorderSize = defaultStrokeSize
                }
            }
            2 -> {
                mBorderRadius =  0f
                if(mBorderSize == 0f) {
                    mBorderSize = defaultStrokeSize
                }
            }
            3 -> {
                mBorderRadius = context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius).toFloat()
                if(mBorderSize == 0f) {
                    mBorderSize = defaultStrokeSize
                }
            }
            4 -> {
                mBorderRadius = context.resources.getDimensionPixelSize(DimenResources.scan_grid_bg_radius).toFloat()
                if(mBorderSize == 0f) {
                    mBorderSize = defaultStrokeSize
                }
            }
            6 -> {
                mBorderRadius = context.resources.getDimensionPixelSize(DimenResources.dimen_2dp).toFloat()
                if(mBorderSize == 0f) {
                    mBorderSize = defaultStrokeSize
                }
            }
        }
        // Runs for every style, unmatched ones included, so the paint always matches the current
        // fields after this call.
        mPaint.color = mBorderColor
        mPaint.strokeWidth = mBorderSize
    }

    /**
     * Sets all three values directly and bypasses mStrokeStyle; a later setStrokeStyle, or
     * onSizeChanged under style 1, can replace the radius again.
     */
    fun setBorderStyle(
        borderRadius: Float,
        strokeSize: Float = context.resources.getDimension(DimenResources.divider_stroke_width),
        strokeColor: Int = this.mDefaultBorderColor
    ) {
        mBorderRadius = borderRadius
        mBorderSize = strokeSize
        mBorderColor = strokeColor
        mPaint.color = mBorderColor
        mPaint.strokeWidth = mBorderSize
    }

    /**
     * Peak overlay alpha on the paint's 0–255 scale: 50 in night mode, 40 otherwise.
     */
    private var mMaxAlpha = 0

    @Suppress("MemberVisibilityCanBePrivate")
    fun updateMaxAlpha() {
        mMaxAlpha =
            if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                50
            else
                40
        // The animators capture mMaxAlpha when they are created, so they are rebuilt whenever the
        // peak changes.
        initAnimators()
    }

    private val mPaintBg: Paint =
        Paint().apply {
            color = ContextCompat.getColor(context, ColorResources.hover_color_dark_mode)
            isAntiAlias = true
        }

    /**
     * Last alpha set by an animator; dispatchDraw paints the overlay only while it is above zero.
     */
    private var mAlpha = 0
    /**
     * Runs after onDraw, so the overlay covers the image, icons and border. Its path spans the
     * whole view, rounds all corners by mBorderRadius and makes no RTL swap.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (mAlpha > 0) {
            canvas.drawPath(
                RoundedPathCache.roundedRectPath(
                    0f, 0f,
                    width.toFloat(), height.toFloat(),
                    mBorderRadius, true, true, true, true
                ), mPaintBg
            )
        }
    }

    /**
     * Given another JVM setter name because View already has setHovered. The update listeners read
     * this flag to drop frames that no longer match the hover state.
     */
    @set:JvmName("setHoveredFlag")
    protected var hovered = false
    private lateinit var fadeInAnimator: ValueAnimator
    private lateinit var fadeOutAnimator: ValueAnimator

    fun drawBorder(canvas: Canvas) {
        // Half the paint width is the inset: the path runs through the middle of the stroke, so
        // this keeps the stroke inside the view. Example: a 2 px width gives an inset of 1, a path
        // from (1,1) to (w−1,h−1), and a stroke covering 0 to 2 px at each edge.
        val strokeSize = mPaint.strokeWidth / 2
        if (strokeSize > 0) {
            drawRoundStroke(canvas, strokeSize)
        }
    }

    /**
     * Values map to rounded corners: 0 all, 1 top-left, 2 top-right, 3 bottom-right, 4
     * bottom-left, 5 top-left and bottom-right, 6 top-right and bottom-left, 8 none; any other
     * value draws nothing.
     */
    fun drawStrokeStyle(canvas: Canvas, strokeStyle: Int) {
        val strokeSize = mPaint.strokeWidth / 2
        if (strokeSize > 0) {
            when (strokeStyle) {
                0 -> {
                    drawRoundStroke(canvas, strokeSize)
                }
                1 -> {
                    drawStrokeTopLeft(strokeSize, canvas)
                }
                2 -> {
                    drawStrokeTopRightCorner(strokeSize, canvas)
                }
                3 -> {
                    drawStrokeBottomRight(strokeSize, canvas)
                }
                4 -> {
                    drawStrokeBottomLeft(strokeSize, canvas)
                }
                5 -> {
                    drawStrokeTopRight(strokeSize, canvas)
                }
                6 -> {
                    drawStrokeLeftBottom(strokeSize, canvas)
                }
                8 -> {
                    drawStrokeNoRadius(canvas, strokeSize)
                }
            }
        }
    }

    protected fun drawRoundStroke(canvas: Canvas, strokeSize: Float) {
        drawRoundedPath(
            canvas,
            mBorderRadius,
            strokeSize,
            mPaint,
            topLeft = true,
            topRight = true,
            bottomRight = true,
            bottomLeft = true
        )
    }

    protected fun drawStrokeTopRight(strokeSize: Float, canvas: Canvas) {
        drawRoundedPath(
            canvas,
            mBorderRadius,
            strokeSize,
            mPaint,
            topLeft = true,
            topRight = false,
            bottomRight = true,
            bottomLeft = false
        )
    }

    protected fun drawStrokeTopLeft(strokeSize: Float, canvas: Canvas) {
        drawRoundedPath(
            canvas,
            mBorderRadius,
            strokeSize,
            mPaint,
            topLeft = true,
            topRight = false,
            bottomRight = false,
            bottomLeft = false
        )
    }

    protected fun drawStrokeBottomRight(strokeSize: Float, canvas: Canvas) {
        drawRoundedPath(
            canvas,
            mBorderRadius,
            strokeSize,
            mPaint,
            topLeft = false,
            topRight = false,
            bottomRight = true,
            bottomLeft = false
        )
    }

    //strokeStyle: only the top-right corner is rounded
    protected fun drawStrokeTopRightCorner(strokeSize: Float, canvas: Canvas) {
        drawRoundedPath(
            canvas,
            mBorderRadius,
            strokeSize,
            mPaint,
            topLeft = false,
            topRight = true,
            bottomRight = false,
            bottomLeft = false
        )
    }

    //strokeStyle: only the top-right and bottom-left corners are rounded
    protected fun drawStrokeLeftBottom(strokeSize: Float, canvas: Canvas) {
        drawRoundedPath(
            canvas,
            mBorderRadius,
            strokeSize,
            mPaint,
            topLeft = false,
            topRight = true,
            bottomRight = false,
            bottomLeft = true
        )
    }

    //strokeStyle: only the bottom-left corner is rounded
    protected fun drawStrokeBottomLeft(strokeSize: Float, canvas: Canvas) {
        drawRoundedPath(
            canvas,
            mBorderRadius,
            strokeSize,
            mPaint,
            topLeft = false,
            topRight = false,
            bottomRight = false,
            bottomLeft = true
        )
    }

    //strokeStyle:Show all divider border lines without radius
    protected fun drawStrokeNoRadius(canvas: Canvas, strokeSize: Float) {
        // Passes the zero default radius instead of mBorderRadius, so the corners stay square even
        // when a radius is set.
        drawRoundedPath(
            canvas,
            mDefaultBorderRadius,
            strokeSize,
            mPaint,
            topLeft = true,
            topRight = true,
            bottomRight = true,
            bottomLeft = true
        )
    }

    /**
     * Corner flags are given in left-to-right terms; the save and restoreToCount pair returns the
     * canvas to the state it had on entry.
     */
    fun drawRoundedPath(
        canvas: Canvas,
        radius: Float,
        strokeSize: Float,
        paint: Paint,
        topLeft: Boolean,
        topRight: Boolean,
        bottomRight: Boolean,
        bottomLeft: Boolean
    ) {
        val checkPoint = canvas.save()

        // RTL mirrors the corners horizontally
        val roundedRectPath = RoundedPathCache.roundedRectPath(
            strokeSize,
            strokeSize,
            width.toFloat() - strokeSize,
            height.toFloat() - strokeSize,
            radius,
            if (FileManagerUtils.isRtl()) topRight else topLeft,
            if (FileManagerUtils.isRtl()) topLeft else topRight,
            if (FileManagerUtils.isRtl()) bottomLeft else bottomRight,
            if (FileManagerUtils.isRtl()) bottomRight else bottomLeft
        )
        canvas.drawPath(roundedRectPath, paint)

        canvas.restoreToCount(checkPoint)
    }

    /**
     * start and end are offsets from the leading edge and are mirrored in RTL. Example: on a 100
     * px view, start 0 and end 24 become bounds 76 to 100.
     */
    fun drawDrawable(canvas: Canvas, drawable: Drawable, start: Int, top: Int, end: Int, bottom: Int) {
        if (FileManagerUtils.isRtl()) {
            drawable.setBounds(width - end, top, width - start, bottom)
        } else {
            drawable.setBounds(start, top, end, bottom)
        }
        drawable.draw(canvas)
    }

    /**
     * Drawn at its intrinsic size in the top-leading corner; nothing is drawn if the drawable
     * failed to load.
     */
    private fun drawDrmIcon(canvas: Canvas) {
        if (!drmState) {
            return
        }

        val drawable = drmDrawable
        if (drawable != null) {
            drawDrawable(
                canvas, drawable,
                0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight
            )
        }
    }

    private fun drawFileLabel(canvas: Canvas) {
        if (!fileLabelFlag) {
            return
        }

        val drawable = fileLabelDrawable
        if (drawable != null) {
            // The same 2dp gap is used above the badge and from the trailing edge. Example: width
            // 100, a 20 px badge and a 4 px gap give bounds 76 to 96 across and 4 to 24 down.
            val marginTop = resources.getDimension(DimenResources.dimen_2dp).toInt()

            drawDrawable(
                canvas, drawable,
                width - drawable.intrinsicWidth - marginTop, marginTop,
                width - marginTop, drawable.intrinsicHeight + marginTop
            )
        }
    }

    private fun drawCShotIcon(canvas: Canvas) {
        if (!imgCShotState) {
            return
        }

        val drawable = cShotDrawable
        if (drawable != null) {
            // Aligns the badge's bottom with the view's bottom at the leading edge.
            val top = height - drawable.intrinsicHeight
            drawDrawable(
                canvas, drawable,
                0, top, drawable.intrinsicWidth, top + drawable.intrinsicHeight
            )
        }
    }

    /**
     * Both run linearly for 100 ms over 0 to mMaxAlpha, in opposite directions; each update sets
     * the paint alpha and mAlpha, then invalidates to redraw the overlay.
     */
    private fun initAnimators() {
        fadeInAnimator = ValueAnimator.ofInt(0, mMaxAlpha).apply {
            duration = 100
            interpolator = LinearInterpolator()
            // Frames after hover has ended are ignored, so a fade-in cannot raise the overlay once
            // the pointer has left.
            addUpdateListener { valueAnimator ->
                if (!hovered) return@addUpdateListener
                val alpha = valueAnimator.animatedValue as Int
                mPaintBg.alpha = alpha
                mAlpha = alpha
                invalidate()
            }
        }

        fadeOutAnimator =
            ValueAnimator.ofInt(mMaxAlpha, 0).apply {
                duration = 100
                interpolator = LinearInterpolator()
                // Frames are ignored once hover has started again, so a fade-out cannot lower the
                // overlay under the pointer.
                addUpdateListener { valueAnimator ->
                    if (hovered) return@addUpdateListener
                    val alpha = valueAnimator.animatedValue as Int
                    mPaintBg.alpha = alpha
                    mAlpha = alpha
                    invalidate()
                }
            }
    }

    /**
     * The old animators are cancelled before updateMaxAlpha replaces them, so they stop
     * invalidating. The overlay paint then jumps to the end value for the current hover state
     * instead of animating.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        fadeInAnimator.cancel()
        fadeOutAnimator.cancel()
        updateMaxAlpha()

        if (hovered) {
            mPaintBg.alpha = mMaxAlpha
        } else {
            mPaintBg.alpha = 0
        }

        invalidate()
    }

    /**
     * Only style 1 depends on size; other styles keep the radius set by setBorderInfo or
     * setBorderStyle.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (mStrokeStyle == 1) {
            mBorderRadius = w * 0.22916667f
        }
    }

    /**
     * Draws the image first, then the overlays from drawContent; dispatchDraw adds the hover layer
     * afterwards.
     */
    override fun onDraw(canvas: Canvas) {
        drawBitmap(canvas)
        drawContent(canvas)
    }

    /**
     * Each transition cancels the opposite animator before starting its own, so only one animator
     * drives the overlay. Both events are consumed, and other hover actions go to the default
     * handling.
     */
    override fun onHoverEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_HOVER_EXIT -> {
                hovered = false
                fadeInAnimator.cancel()
                fadeOutAnimator.start()
                return true
            }
            MotionEvent.ACTION_HOVER_ENTER -> {
                hovered = true
                fadeOutAnimator.cancel()
                fadeInAnimator.start()
                return true
            }
            else -> return super.onHoverEvent(event)
        }
    }

    /**
     * Re-applies the style to the radius, size and paint. Example: style 0 sets the size to 0, so
     * a later setStrokeStyle(2) gives radius 0 and the divider stroke width.
     */
    fun setStrokeStyle(strokeStyle: Int) {
        mStrokeStyle = strokeStyle
        setBorderInfo()
    }

    /**
     * Focusable also in touch mode, so the view can take focus from touch as well as from keys.
     */
    protected fun initState() {
        hovered = false
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * The property drmState already produces a JVM setter named setDrmState, so this function
     * needs another JVM name; from Kotlin, both spellings set the same property.
     */
    @JvmName("drmStateTo")
    fun setDrmState(isDrm: Boolean) {
        drmState = isDrm
    }

    @JvmName("imgCShotStateTo")
    fun setImgCShotState(show: Boolean) {
        imgCShotState = show
    }

    @JvmName("fileLabelFlagTo")
    fun setFileLabelFlag(flag: Boolean) {
        fileLabelFlag = flag
    }

    /**
     * Replaces any earlier callback; drawBitmap uses it to request reloads.
     */
    fun setCallBack(loadCallBack: LoadCallback) {
        loadCallback = loadCallBack
    }

    companion object {
        /**
         * Read once from the application context when the companion initializes, not from each
         * view's own context.
         */
        val dividerStrokeWidth: Float =
            MyApplication.getAppContext().resources.getDimension(DimenResources.divider_stroke_width)
    }
}
