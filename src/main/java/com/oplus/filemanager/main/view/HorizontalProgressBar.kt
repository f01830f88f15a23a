/*
 * Draws a horizontal progress bar on a transparent background: a rounded background track, plus a
 * progress fill clipped to the track's rounded outline. The init block reads the two color state
 * lists and the corner radius once. Each onDraw then resolves both colors against the current
 * drawable state through resolveColor. A single Paint serves both draws, and its color is switched
 * between them, so the track must be drawn before the fill.
 */
package com.oplus.filemanager.main.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.MyApplication
import com.oplus.filemanager.R.dimen as DimenResources
import kotlin.math.roundToInt
import com.oplus.filemanager.R.attr as AttrResources
import com.velvatra.common.StyleableResources

/**
 * 实现透明背景进度条
 */
@SuppressLint("CustomViewStyleable", "WrongConstant")
class HorizontalProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrResources.couiHorizontalProgressBarStyle
) : COUIHorizontalProgressBar(context, attrs, defStyleAttr) {

    /**
     * Shared by the track and the fill draws; onDraw sets its color just before each use.
     */
    private val mBackgroundPaint = Paint()
    private val mBackgroundRect = RectF()
    private val mProgressRect = RectF()
    /**
     * Both paths are reused across frames and reset at the start of each onDraw, so shapes from
     * earlier frames do not pile up.
     */
    private val mBackgroundPath = Path()
    private val mProgressPath = Path()

    @ColorInt
    private val mDefaultProgressColor = Color.parseColor("#FFFFFF")

    @ColorInt
    private val mDefaultBackgroundColor = Color.argb(76, 0, 0, 0)

    private var resolvedStyleAttr: Int = defStyleAttr
    private var cornerRadius: Float = 0f
    private var mBackgroundColorList: ColorStateList? = null
    private var mProgressColorList: ColorStateList? = null

    /**
     * Returns the state list's color for the current drawable state, or defaultColor when the list
     * is null or has no entry for that state.
     */
    fun resolveColor(colorStateList: ColorStateList?, @ColorInt defaultColor: Int): Int {
        if (colorStateList != null) {
            @ColorInt val list: Int = colorStateList.getColorForState(getDrawableState(), defaultColor)
            return list
        } else {
            return defaultColor
        }
    }

    init {
        // Uses the style attribute set on the XML tag when it is nonzero, otherwise the default
        // style attribute.
        resolvedStyleAttr = if (attrs != null && attrs!!.getStyleAttribute() as Int != 0) {
            attrs!!.getStyleAttribute() as Int
        } else {
            defStyleAttr
        }
        // The same radius is used for both the x and y corner radii of the track.
        this.cornerRadius = MyApplication.getAppContext().getResources().getDimensionPixelSize(DimenResources.main_category_phone_space_progress_radius).toFloat()
        // When an attribute is absent, getColorStateList yields null, and resolveColor then falls
        // back to the built-in defaults.
        val array = context.obtainStyledAttributes(attrs, StyleableResources.COUIHorizontalProgressBar, defStyleAttr, 0)
        mBackgroundColorList = array.getColorStateList(StyleableResources.COUIHorizontalProgressBar_couiHorizontalProgressBarBackgroundColor)
        mProgressColorList = array.getColorStateList(StyleableResources.COUIHorizontalProgressBar_couiHorizontalProgressBarProgressColor)
        array.recycle()
        mBackgroundPaint.setDither(true)
        mBackgroundPaint.setAntiAlias(true)
        // The view renders into a software layer, and onDraw clears that layer to transparent
        // before drawing each frame.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mBackgroundPaint)
    }

    override fun onDraw(canvas: Canvas) {
        // CLEAR mode wipes every pixel to fully transparent, which is what makes the area outside
        // the track see-through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mProgressPath.reset()
        mBackgroundPath.reset()

        // The progress rectangle is always this full content width; only its horizontal offset
        // changes with progress.
        val progressWidth = getWidth() - getPaddingLeft() - getPaddingRight()
        mBackgroundPaint.setColor(resolveColor(mBackgroundColorList, mDefaultBackgroundColor))

        val lRadius: Float = cornerRadius
        mBackgroundRect.set(getPaddingLeft().toFloat(), getPaddingTop().toFloat(), (getWidth() - getPaddingRight()).toFloat(), (getHeight() - getPaddingBottom()).toFloat())
        canvas.drawRoundRect(mBackgroundRect, lRadius, lRadius, mBackgroundPaint)
        mBackgroundPath.addRoundRect(mBackgroundRect, lRadius, lRadius, Path.Direction.CCW)

        // Fraction of progress done, for example 30 of 120 gives 0.25.
        val pg = this.getProgress().toFloat() / this.getMax().toFloat()
        // 进度矩形宽度固定为progressWidth，按进度平移后与背景圆角路径取交集
        val left: Int = if (b()) {
            (progressWidth - getPaddingRight() - pg * progressWidth).roundToInt()
        } else {
            (getPaddingLeft() - progressWidth.toFloat() * (1.0f - pg)).roundToInt()
        }
        val top: Float = (getPaddingTop()).toFloat()
        val bottom: Float = (getHeight() - getPaddingBottom()).toFloat()

        // Without b(), a paddingLeft of 0, a width of 200 and pg of 0.25 give left = -150, so the
        // rect spans -150 to 50 and only 0 to 50 stays after the intersection. With b() true and a
        // paddingRight of 0, left = 150, and the rect 150 to 350 is cut to 150 to 200.
        mProgressRect.set(left.toFloat(), top, (left + progressWidth).toFloat(), bottom)
        mBackgroundPaint.setColor(resolveColor(mProgressColorList, mDefaultProgressColor))
        // The rect has square corners; the intersection below gives it the track's rounded ends
        // wherever they overlap.
        mProgressPath.addRoundRect(mProgressRect, 0f, 0f, Path.Direction.CCW)
        // op rewrites mProgressPath in place, so the background path must already be built at this
        // point.
        mProgressPath.op(mBackgroundPath, Path.Op.INTERSECT)
        canvas.drawPath(mProgressPath, mBackgroundPaint)
    }

    companion object

}
