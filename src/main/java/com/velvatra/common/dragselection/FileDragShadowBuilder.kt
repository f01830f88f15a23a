/*
 * Builds the drag shadow for one or more dragged file items: up to three stacked, slightly rotated
 * card images of the dragged views, plus a count badge. setDropCount inflates a grid or list
 * layout and fixes the shadow size. buildBitmapList fills a map of (x scale, y scale, view) on the
 * builder held by DragUtils.dragInfo. onDrawShadow then lays out the inflated view to the clip
 * bounds, records an anchor point and picks a one-, two- or three-card routine by the size of that
 * map. Each card slot captures its view once into a cached bitmap and paints it through a
 * BitmapShader into a rounded rect. Three animators change blur-paint alphas and the base layer's
 * opacity, and pass the builder to the decor view's updateDragShadow.
 */
package com.velvatra.common.dragselection

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Shader
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.garberex.appcompat.reddot.COUIHintRedDot
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.R.attr as ThemeColors
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * 拖拽阴影构造器
 */
class FileDragShadowBuilder(
    private val context: Context,
    private val shadowType: Int,
    private var itemWidth: Int,
    private var itemHeight: Int
) : View.DragShadowBuilder() {

    companion object {}

    /**
     * Inflated by initGridLayout or initListLayout and replaced on every setDropCount call;
     * onDrawShadow reaches it only through dragViewRef.
     */
    private var dragItemView: View? = null // 拖拽阴影的视图
    private var countDot: COUIHintRedDot? = null // 拖拽项目数量标识
    /**
     * Set to 7 for grid shadow types and 8 for the list type in initShadowLayout; it stays 0 for
     * any other shadowType.
     */
    private var layoutType = 0 // 布局类型

    /**
     * When false, onDrawShadow sets up the draw filter and then draws nothing.
     */
    private var showShadow: Boolean = true
    /**
     * Key is the stacking slot (0 is drawn topmost) and the value is (x scale, y scale, source
     * view). The draw routines read it on this instance, while buildBitmapList writes into the
     * builder returned by DragUtils.dragInfo.
     */
    private var bitmapList: HashMap<Int, Triple<Float, Float, View>> = hashMapOf()

    private val mSecondLayerDx =
        context.resources.getDimensionPixelOffset(DimenResources.drag_shadow_item_second_layer_dx)
    private val mSecondLayerDy =
        context.resources.getDimensionPixelOffset(DimenResources.drag_shadow_item_second_layer_dy)
    private val mTopLayerDx =
        context.resources.getDimensionPixelOffset(DimenResources.drag_shadow_item_top_layer_dx)
    private val mDimen4Dp = context.resources.getDimensionPixelOffset(DimenResources.dimen_4dp)
    /**
     * Stored negated, so the vertical offset of the top card mirrors its horizontal offset; in
     * updatePositions, iy - mThirdLayerDy moves the anchor down by the top-layer dx.
     */
    private val mThirdLayerDy =
        -context.resources.getDimensionPixelOffset(DimenResources.drag_shadow_item_top_layer_dx)
    /**
     * Taken from the default locale, not from a view, and read once when the builder is
     * constructed.
     */
    private val mIsRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    private var dragViewRef: WeakReference<View?>? = null
    private var shadowWidth = 0
    private var shadowHeight = 0
    private var itemPadding: Float =
        context.resources.getDimensionPixelOffset(DimenResources.list_drag_shadow_item_layout_padding).toFloat()
    private var blurRadius: Float =
            context.resources.getDimensionPixelOffset(DimenResources.list_drag_shadow_blur_radius).toFloat()
    private var cornerRadius = 0f

    private var bottomMargin: Float = context.resources.
            getDimensionPixelOffset(DimenResources.img_drag_shadow_three_margin_bottom).toFloat()
    private val strideWidth: Float = context.resources
        .getDimensionPixelOffset(DimenResources.drag_shadow_layout_background_stride_width).toFloat()

    private val mWholeShadowColor = context.getColor(ColorResources.drag_shadow_item_whole_shadow_color)
    private val mMiddleColor = context.getColor(ColorResources.drag_shadow_item_middle_color)
    private val mBottomColor = context.getColor(ColorResources.drag_shadow_item_bottom_color)
    private val mStrideColor = context.getColor(ColorResources.drag_shadow_item_stride_color)
    /**
     * Holds at most one [x, y] pair, rewritten by resetPosition; it stays empty until
     * updatePositions runs on an OS16 or later device.
     */
    private var position: ArrayList<Float>? = arrayListOf()
    private val mShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
    }
    private val strokePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = context.getColor(ColorResources.drag_shadow_item_animation_mark)
        }
    /**
     * Lazy, so the theme attribute is resolved on first draw rather than at construction.
     */
    private val mBackgroundPaint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ColorUtils.getAttrColor(context, ThemeColors.couiColorBackgroundWithCard)
        }
    }
    /**
     * Each slot's bitmap and shader are captured once, on first use, and reused for every later
     * frame. First belongs to the rotated middle card, second to the base card and third to the
     * left-tilted top card.
     */
    private var mFirstBitmap: Bitmap? = null
    private var mFirstShader: BitmapShader? = null
    private var mSecondBitmap: Bitmap? = null
    private var mSecondShader: BitmapShader? = null
    private var mThirdBitmap: Bitmap? = null
    private var mThirdShader: BitmapShader? = null
    private val shaderPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    /**
     * Layer alpha for the base card in every routine; fadeAnimator lowers it from 255 to 216.75,
     * which is 85% of 255.
     */
    private var shadowAlpha = 255f
    /**
     * Shared by all three card routines: each one resets it with setScale before translating, so
     * no earlier transform leaks into the next layer.
     */
    private val shaderMatrix = Matrix()

    /**
     * Runs 0 to 51 over 200 ms and drives the alpha of the 50dp largeBlurPaint behind the base
     * card. Because that paint's color is transparent black, alpha 51 yields a faint black blur
     * (0x33000000).
     */
    @get:JvmName("maskAnimatorLazy")
    private val maskAnimator: ValueAnimator by lazy {

        ValueAnimator.ofInt(0, 51).apply {
            duration = 200
            interpolator = LinearInterpolator()
            // The listener holds the builder only weakly; once the builder is collected, the next
            // frame cancels the animator instead of touching a dead object.
            val weakReference = WeakReference(this@FileDragShadowBuilder)
            addUpdateListener {
                val drag = weakReference.get()
                if (drag != null) {
                    val alpha = it.animatedValue as Int
                    drag.getLargeBlurPaint().alpha = alpha
                    drag.context.apply {
                        if (this is Activity) {
                            window.decorView.updateDragShadow(drag)

                            // Runs on every frame whose animated value is 40 or more. There the
                            // badge is cleared and dragging is re-enabled.
                            if (alpha >= 40) {

                                DragUtils.apply {
                                    badgeStatus = 0
                                    DragUtils.updateDragBadge(0, window.decorView)
                                    isDragEnabled = true
                                }
                            }
                        }
                    }
                } else {

                    it.cancel()
                }
            }
        }
    }

    /**
     * Runs 0 to 40 over 200 ms and drives the alpha of the 10dp blurPaint that drawRoundRectShadow
     * puts under each rotated card.
     */
    @get:JvmName("alphaAnimatorLazy")
    private val alphaAnimator: ValueAnimator by lazy {
        ValueAnimator.ofInt(0, 40).apply {
            duration = 200
            interpolator = LinearInterpolator()
            val weakReference = WeakReference(this@FileDragShadowBuilder)
            addUpdateListener {
                val drag = weakReference.get()
                if (drag != null) {
                    val alpha = it.animatedValue as Int
                    drag.getShadowBlurPaint().alpha = alpha
                    drag.context.apply {
                        if (this is Activity) {
                            window.decorView.updateDragShadow(drag)
                            // Exact equality works because a ValueAnimator's final frame reports
                            // the end value 40, so this branch runs at least once, on completion.
                            if (alpha == 40) {

                                DragUtils.apply {
                                    badgeStatus = 0
                                    DragUtils.updateDragBadge(0, window.decorView)
                                    isDropEnabled = true
                                }
                            }
                        }
                    }
                } else {

                    it.cancel()
                }
            }
        }
    }

    /**
     * Lowers shadowAlpha and does not call updateDragShadow itself; the new value appears on the
     * next frame that the mask animator or another caller causes to be drawn.
     */
    @get:JvmName("fadeAnimatorLazy")
    private val fadeAnimator: ValueAnimator by lazy {

        ValueAnimator.ofFloat(255f, 216.75f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            val weakReference = WeakReference(this@FileDragShadowBuilder)
            addUpdateListener {
                val drag = weakReference.get()
                if (drag != null) {
                    val alpha = it.animatedValue as Float
                    drag.shadowAlpha = alpha
                } else {

                    it.cancel()
                }
            }
        }
    }

    /**
     * Starts fully transparent, so the card shadows stay invisible until alphaAnimator raises the
     * alpha.
     */
    private val blurPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.TRANSPARENT
            alpha = 0
            maskFilter = BlurMaskFilter(
                context.resources.getDimensionPixelOffset(DimenResources.dimen_10dp).toFloat(),
                BlurMaskFilter.Blur.NORMAL
            )
        }
    }

    // 拖拽阴影的背景画笔
    @get:JvmName("largeBlurPaintLazy")
    private val largeBlurPaint: Paint by lazy {
        // Same black-on-transparent trick as blurPaint, with a wider 50dp radius; only
        // drawBackgroundRect uses it.
        Paint().apply {
            isAntiAlias = true
            color = Color.TRANSPARENT
            alpha = 0

            maskFilter =
                BlurMaskFilter(context.resources.getDimensionPixelOffset(DimenResources.dimen_50dp).toFloat(), BlurMaskFilter.Blur.NORMAL)
        }
    }

    /**
     * Set only through setDropCount. A value of 0 or less makes drawListAndGridNew skip drawing,
     * and 1, 2 or more selects the anchor offsets in updatePositions.
     */
    private var dropCount: Int = 0

    init {
        FileLogger.debugWithTag("NewFileDragDropShadow", "mIsRtl : $mIsRtl")
        dragItemView?.setLayerType(View.LAYER_TYPE_HARDWARE, mShadowPaint)
    }

    fun setShowShadow(flag: Boolean) {
        showShadow = flag
    }

    /**
     * Returns null while the mask animator is still running, so repeated calls neither restart it
     * nor restart the fade.
     */
    fun startShadowAnimator(): ValueAnimator? {
        if (maskAnimator.isRunning) {

            return null
        }
        // Fade and mask start together with the same 200 ms linear timing, so the base card dims
        // while its background blur grows.
        fadeAnimator.start()
        maskAnimator.start()
        return maskAnimator
    }

    /**
     * Returns null if already running; otherwise starts the card-shadow fade-in and hands back the
     * animator.
     */
    fun startAlphaAnimator(): ValueAnimator? {
        if (alphaAnimator.isRunning) {
            return null
        }
        alphaAnimator.start()
        return alphaAnimator
    }

    /**
     * A null count is ignored entirely. Any other count re-inflates the layout and resets the
     * shadow size, even when the count has not changed.
     */
    fun setDropCount(count: Int?) {
        count?.let {
            this.dropCount = count
            initShadowLayout() // 初始化布局的同时，获取到ref
            // On OS16 or later the badge is never looked up, so countDot keeps whatever it held
            // before and drawCountDot also returns early.
            if (DeviceUtils.isAtLeastOs16()) {
                return
            }
            this.countDot = dragViewRef?.get()?.findViewById(IdResources.dragshadow_item_count) ?: return

            countDot?.setPointMode(5)

            // Badge shows only for two or more items; for example, 1 hides it, and 5 shows the
            // number 5.
            if (dropCount > 1) {
                countDot?.setPointNumber(dropCount)
                countDot?.visibility = View.VISIBLE
            } else {
                countDot?.visibility = View.GONE
            }
        }
    }
    /**
     * Makes a copy, then moves the current drag view to the end of the copy, and fills entries by
     * walking it backwards. For example, with [a, drag, b], the copy becomes [a, b, drag], so key
     * 0 is drag, key 1 is b and key 2 is a. If the drag view was not in the input list, the copy
     * has one more element than size, so the walk starts one short of the end and the appended
     * drag view gets no key.
     */
    fun buildBitmapList(list: ArrayList<View>) {
        val viewList: ArrayList<View> = arrayListOf()
        viewList.addAll(list)
        val size = viewList.size
        val dragView = DragUtils.dragViewRef?.get() ?: return

        // Removing first and then adding keeps the drag view from appearing twice and places it
        // last, so it is visited first and gets key 0, the topmost slot.
        viewList.remove(dragView)
        viewList.add(dragView)
        val builder = DragUtils.dragInfo ?: return
        viewList.forEachIndexed { index, view ->
            val childIndex = size - index - 1
            if (childIndex < 0 || childIndex >= viewList.size) {

                // This return exits buildBitmapList itself, not only the current lambda call, so
                // no later index is processed.
                return
            }
            val child = viewList[childIndex]
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(child.width, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(child.height, View.MeasureSpec.EXACTLY)

            val itemWidth = child.measuredWidth
            val itemHeight = child.measuredHeight
            val (shadowWidth, shadowHeight) =
                DragUtils.calculateShadowSize(builder.layoutType, viewList.size, itemWidth, itemHeight, builder.context)
            // Entries go into the builder returned by DragUtils.dragInfo. Each holds the
            // horizontal and vertical scale from the view's measured size to the computed shadow
            // size. A zero measured size gives an infinite or NaN scale, since the division is
            // done in Double.
            builder.bitmapList
                .put(index, Triple( ( shadowWidth.toDouble() / child.measuredWidth ).toFloat(),  ( shadowHeight.toDouble() / child.measuredHeight ).toFloat(), child))
            // The check comes after the put, so at most four entries (keys 0 to 3) are written;
            // the draw routines read keys 0 to 2.
            if (index > 2) {
                return
            }
        }
    }

    /**
     * Returns early on OS16 or later. Every caller passes the right edge as ix and the left edge
     * as rx. In LTR the badge therefore moves to the right edge plus twice the layer offset, and
     * in RTL to the left edge plus the offset once. Callers wrap this in save/restore, because the
     * translate would otherwise shift later drawing.
     */
    private fun drawCountDot(canvas: Canvas, ix: Float, iy: Float, rx: Float, offsetX: Int, offsetY: Int) {
        if (DeviceUtils.isAtLeastOs16()) {

            return
        }
        // Applied on top of whatever rotation the calling card routine left on the canvas, so in
        // stacked layouts the badge tilts with the top card.
        if (mIsRtl) {
            canvas.translate(rx + offsetX, iy + offsetY)
        } else {
            canvas.translate(ix + (offsetX * 2), iy + (offsetY * 2))
        }
        countDot?.draw(canvas)
    }


    // 绘制单个圆角矩形阴影
    private fun drawRoundRectShadow(canvas: Canvas, ix: Float, iy: Float, rx: Float, ry: Float) {
        // Order matters: the blurred shadow goes first, and the opaque background covers its
        // centre, so only the blurred rim shows around the card.
        canvas.drawRoundRect(ix, iy, rx, ry, cornerRadius, cornerRadius, getShadowBlurPaint())
        canvas.drawRoundRect(ix, iy, rx, ry, cornerRadius, cornerRadius, getBackgroundPaint())
    }

    /**
     * 按拖拽item数量绘制列表与网格布局的拖拽阴影
     */
    private fun drawListAndGridNew(canvas: Canvas, rect: Rect) {

        // No shadow is drawn until setDropCount has stored a positive count.
        if (dropCount <= 0) {

            return
        }

        FileLogger.debugWithTag("NewFileDragDropShadow", "drawListAndGridNew dropCount:$dropCount")
        // Sets a transparent color with a shadow layer on mShadowPaint; none of the routines below
        // draw with this paint.
        mShadowPaint.color = Color.TRANSPARENT
        mShadowPaint.setShadowLayer(blurRadius, 0f, 10f, mWholeShadowColor)
        mShadowPaint.isAntiAlias = true
        val (ix, iy, rx, ry) = arrayOf(
            rect.left + itemPadding,
            rect.top + itemPadding,
            rect.right - itemPadding,
            rect.bottom - itemPadding
        )

        // Chooses how many cards to stack by the number of entries in this instance's bitmapList;
        // zero entries, and three or more, both take the three-card path.
        when (bitmapList.size) {

            1 -> {

                drawSingleItem(canvas, ix, iy, rx, ry)
            }

            2 -> {

                drawTwoItems(canvas, ix, iy, rx, ry)
            }

            else -> {

                drawThreeItems(canvas, ix, iy, rx, ry)
            }
        }
    }

    /**
     * 绘制仅有一个itemView布局
     */
    private fun drawSingleItem(canvas: Canvas, ix: Float, iy: Float, rx: Float, ry: Float){

        // Base card only, drawn in an offscreen layer at shadowAlpha so the fade animator dims the
        // whole card and its background together.
        val count = canvas.saveLayerAlpha( 0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), shadowAlpha.toInt())
        drawBitmapLayer(canvas, ix, iy, rx, ry, 0)

        val save = canvas.save()
        try {

            drawCountDot(canvas, rx, iy, ix, 0, 0)
        } finally {

            canvas.restoreToCount(save)
        }

        canvas.restoreToCount(count)
    }

    /**
     * 绘制拖拽item为三个的情况
     */
    private fun drawThreeItems(canvas: Canvas, ix: Float, iy: Float, rx: Float, ry: Float) {

        // Slot 2 is the bottom card, drawn at the animated shadowAlpha.
        var count = canvas.saveLayerAlpha( 0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), shadowAlpha.toInt())
        drawBitmapLayer(canvas, ix, iy, rx, ry, 2)
        canvas.restoreToCount(count)

        // Fixed alpha 216, close to the 216.75 where the fade ends, so the upper cards stay
        // slightly translucent without animating.
        count = canvas.saveLayerAlpha( 0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), 216)
        // When slot 1 is missing, this returns before the layer is restored and before the top
        // card is drawn.
        if (drawRotatedLayer( ix, iy, rx, ry, canvas, 1) ) return

        canvas.restoreToCount(count)
        // 保存画布状态
        count = canvas.saveLayerAlpha( 0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), 216)
        if (drawLeftTiltedLayer(ix, iy, rx, ry, canvas)) return

        val save = canvas.save()
        try {

            // Offsets match the top card's shift: minus the top-layer dx horizontally and the
            // negated value vertically.
            drawCountDot(canvas, rx, iy, ix, -mTopLayerDx, mThirdLayerDy)
        } finally {
            canvas.restoreToCount(save)
        }

        canvas.restoreToCount(count)
    }

    /**
     * 绘制拖拽item为两个的情况
     */
    private fun drawTwoItems(canvas: Canvas, ix: Float, iy: Float, rx: Float, ry: Float) {

        var count = canvas.saveLayerAlpha( 0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), shadowAlpha.toInt())
        drawBitmapLayer(canvas, ix, iy, rx, ry, 1)
        canvas.restoreToCount(count)

        // 绘制顶层itemView(2)
        count = canvas.saveLayerAlpha( 0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), 216)
        // Slot 0, the drag view itself, is drawn over slot 1 with a +2° tilt; returns early if
        // slot 0 is missing.
        if ( drawRotatedLayer( ix, iy, rx, ry, canvas, 0) ) return
        val save = canvas.save()
        try {

            drawCountDot(canvas, rx, iy, ix, mSecondLayerDx , mSecondLayerDy)
        } finally {

            canvas.restoreToCount(save)
        }

        FileLogger.debugWithTag("NewFileDragDropShadow", " secondLayerDx:$mSecondLayerDx $mSecondLayerDy topLayerDx:${mTopLayerDx} $mThirdLayerDy")
        canvas.restoreToCount(count)
    }

    /**
     * 绘制左侧倾斜的矩形
     */
    private fun drawLeftTiltedLayer(
        ix: Float,
        iy: Float,
        rx: Float,
        ry: Float,
        canvas: Canvas
    ): Boolean {
        // Always reads slot 0, the drag view, so in the three-card case the item being dragged
        // ends up on top, tilted by -2°.
        val (sx, sy, view) = bitmapList.get(0) ?: kotlin.run { return true }
        if (view is ViewGroup) {
            // Captured only when the slot's view is a ViewGroup and nothing is cached yet; a
            // non-ViewGroup view still draws an earlier capture if there is one.
            if (mThirdBitmap == null || mThirdShader == null) {
                mThirdBitmap = DragUtils.captureViewBitmap(view, view, DefaultDropListener.layoutType)
                mThirdShader =
                    if (mThirdBitmap != null) BitmapShader(mThirdBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) else null
            }
        }

        // Centers the scaled bitmap on the inset rect, then shifts it by the top-layer offsets.
        // For example, with ix 10, rx 210, bitmap width 100 and sx 2.2, left = 10 - (220 - 200) /
        // 2 = 0 and right = 220, before the shift.
        mThirdBitmap?.let { bitmap ->
            val left = ix + mTopLayerDx - (bitmap.width * sx - (rx - ix)) / 2
            val top = iy + mThirdLayerDy - (bitmap.height * sy - (ry - iy)) / 2
            val right = left + bitmap.width * sx
            val bottom = top + bitmap.height * sy
            // Rotates about the card's centre; the rotation stays on the canvas until the caller's
            // restoreToCount undoes it, so the badge drawn next is tilted too.
            canvas.rotate(-2f, (left + right) / 2, (top + bottom) / 2)
            drawRoundRectShadow(canvas, left, top, right, bottom)
            // Maps bitmap pixels onto the card rect, scaling first and then translating, so the
            // captured image fills exactly left..right by top..bottom.
            shaderMatrix.setScale(sx, sy)
            shaderMatrix.postTranslate(left, top)
            mThirdShader?.setLocalMatrix(shaderMatrix)
            shaderPaint.shader = mThirdShader
            canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                cornerRadius,
                cornerRadius,
                shaderPaint
            )
            canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                cornerRadius,
                cornerRadius,
                strokePaint
            )
        }
        return false
    }

    /**
     * 绘制旋转角度的Layer
     */
    private fun drawRotatedLayer(
        ix: Float,
        iy: Float,
        rx: Float,
        ry: Float,
        canvas: Canvas,
        index: Int
    ): Boolean {
        // Shares the mFirstBitmap cache across whichever slot index it is given, 0 for two cards
        // and 1 for three. The first capture therefore fixes the image for this position.
        val (sx, sy, view) = bitmapList.get(index) ?: kotlin.run { return true }
        if (view is ViewGroup) {
            if (mFirstBitmap == null || mFirstShader == null) {
                mFirstBitmap = DragUtils.captureViewBitmap(view, view, DefaultDropListener.layoutType)
                mFirstShader = mFirstBitmap?.let {
                    BitmapShader(
                        it,
                        Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP
                    )
                }
            }
        }

        // Same centering as the other layers, offset by the second-layer dx and dy and tilted +2°.
        mFirstBitmap?.let { bitmap ->
            val left = ix + mSecondLayerDx - (bitmap.width * sx - (rx - ix)) / 2
            val top = iy + mSecondLayerDy - (bitmap.height * sy - (ry - iy)) / 2
            val right = left + bitmap.width * sx
            val bottom = top + bitmap.height * sy
            canvas.rotate(2f, (left + right) / 2, (top + bottom) / 2)
            drawRoundRectShadow(canvas, left, top, right, bottom)
            shaderMatrix.setScale(sx, sy)
            shaderMatrix.postTranslate(left, top)
            mFirstShader?.setLocalMatrix(shaderMatrix)
            shaderPaint.shader = mFirstShader
            canvas.drawRoundRect(
                left,
                top, right, bottom, cornerRadius, cornerRadius, shaderPaint
            )
            // The stroke mark goes on this card only when no top card has been captured yet, which
            // makes it the outermost card that has been drawn.
            if (mThirdBitmap == null) {
                canvas.drawRoundRect(
                        left,
                        top, right, bottom, cornerRadius, cornerRadius, strokePaint
                )
            }
        }
        return false
    }

    private fun resetPosition(x: Float, y: Float) {
        position?.clear()
        position?.add(x)
        position?.add(y)
    }

    /**
     * shadowWidth and shadowHeight stay 0 until setDropCount has run initShadowLayout with shadow
     * type 5, 6, 7, 8 or 9. The touch point is the centre; for example, a 324×104 shadow reports
     * the touch at (162, 52).
     */
    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
        outShadowSize.set(shadowWidth, shadowHeight)
        outShadowTouchPoint.set(shadowWidth / 2, shadowHeight / 2)
    }

    private fun initGridLayout(context: Context) {
        // The item count comes from the current value of DefaultDropListener.dataLiveData, and is
        // 0 when the live data or its value is null.
        val list = DefaultDropListener.dataLiveData?.value
        val size = list?.size ?: 0
        val pair =
            DragUtils.calculateShadowSize(7, size, itemWidth, itemHeight, context)
        val itemWidth = pair.first
        val itemHeight = pair.second
        this.cornerRadius = 20f
        // Adds the padding on both sides; for example, a 300×80 item with 12px padding gives a
        // 324×104 shadow. The locals above hide the constructor's itemWidth and itemHeight fields.
        this.shadowWidth = (itemWidth + 2 * itemPadding).toInt()
        this.shadowHeight = (itemHeight + 2 * itemPadding).toInt()
        dragItemView = LayoutInflater.from(context).inflate(LayoutResources.grid_dragshadow_item_layout, null)
    }

    private fun initListLayout(context: Context) {
        val list = DefaultDropListener.dataLiveData?.value
        val size = list?.size ?: 0
        val pair =
            DragUtils.calculateShadowSize(8, size, itemWidth, itemHeight, context)
        val itemWidth = pair.first
        val itemHeight = pair.second
        this.cornerRadius = 20f
        this.shadowWidth = (itemWidth + 2 * itemPadding).toInt()
        this.shadowHeight = (itemHeight + 2 * itemPadding).toInt()
        dragItemView = LayoutInflater.from(context).inflate(LayoutResources.list_dragshadow_item_layout, null)
    }


    private fun initShadowLayout() {
        // Types 5, 6, 7 and 9 all use the grid layout and 8 uses the list layout. Any other type
        // inflates nothing and leaves the sizes and layoutType unchanged.
        when (shadowType) {
            5, 6, 7, 9 -> {
                initGridLayout(context)
                layoutType = 7
            }

            8 -> {
                initListLayout(context)
                layoutType = 8
            }

            else ->{}
        }

        // Always wraps the current dragItemView, which can be null for unmatched shadow types;
        // onDrawShadow then draws nothing.
        dragViewRef = WeakReference(dragItemView)
    }

    fun getContext() = context

    fun getPositions() = position

    fun getDropCount() = dropCount

    fun getFadeAnimator() = fadeAnimator

    override fun onDrawShadow(canvas: Canvas) {
        FileLogger.debugWithTag("NewFileDragDropShadow", "onDrawShadow")
        val rect = canvas.clipBounds
        // Drawing happens only while the inflated shadow view is still reachable.
        dragViewRef?.get()?.apply {
            // 移除AntiAlias标志
            canvas.drawFilter = PaintFlagsDrawFilter(
                0,
                Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
            )

            // The draw filter has already been set on the canvas when this early return is taken.
            if (!showShadow) {

                FileLogger.debugWithTag("NewFileDragDropShadow", "onDrawShadow return mShowShadow: $showShadow bitmapList: $bitmapList")
                return
            }
            // The clip bounds match the metrics from onProvideShadowMetrics, so the view is
            // measured exactly to the shadow size.
            val width = rect.right - rect.left
            val height = rect.bottom - rect.top
            val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)


            // Measuring and laying out must run before the drawing, since a view inflated with no
            // parent has no size until then.
            measure(widthSpec, heightSpec)
            layout(rect.left, rect.top, rect.right, rect.bottom)
            updatePositions(rect)
            drawListAndGridNew(canvas, rect)
        }
    }

    /**
     * 画笔集合
     */

    // 拖拽阴影的背景画笔
    private fun getBackgroundPaint() = mBackgroundPaint

    fun getAlphaAnimator() = alphaAnimator

    fun getShadowBlurPaint() = blurPaint

    fun getMaskAnimator() = maskAnimator

    // 拖拽阴影的背景画笔
    private fun getLargeBlurPaint() = largeBlurPaint


    private fun updatePositions(rect: Rect) {
        // Positions are kept only on OS16 or later, the same devices where the count badge is
        // skipped; a count of 0 still records a position.
        if (dropCount < 0 || !DeviceUtils.isAtLeastOs16()) {

            return
        }
        val (ix, iy, rx) = arrayOf(
            rect.left + itemPadding,
            rect.top + itemPadding,
            rect.right - itemPadding
        )
        // Records the badge anchor: the top-left inset corner in RTL, otherwise the top-right. For
        // types 7, 8 and 9 with two or more items, the LTR corner follows the shifted top card.
        // Other shadow types leave the previous position unchanged.
        when( shadowType ) {

            5, 6 -> {

                if (mIsRtl) {

                    resetPosition( ix, iy )
                } else {

                    resetPosition( rx, iy )
                }
            }
            7, 8, 9 -> {

                // Follows the stored count, not the number of entries in bitmapList, so the anchor
                // can differ from the card layout that was actually drawn.
                when (dropCount) {

                    1 -> {

                        if (mIsRtl) {

                            resetPosition( ix, iy )
                        } else {

                            resetPosition( rx, iy )
                        }
                    }

                    2 -> {

                        if (mIsRtl) {

                            resetPosition( ix, iy )
                        } else {

                            resetPosition( rx + mSecondLayerDx, iy + mSecondLayerDy )
                        }
                    }

                    else -> {

                        if (mIsRtl) {

                            resetPosition( ix, iy )
                        } else {

                            // Because mThirdLayerDy is negative, subtracting it moves the anchor
                            // down by the top-layer dx.
                            resetPosition( rx - mTopLayerDx, iy - mThirdLayerDy )
                        }
                    }
                }
            }
        }
    }

    private fun drawBitmapLayer(
        canvas: Canvas,
        ix: Float,
        iy: Float,
        rx: Float,
        ry: Float,
        index: Int
    ) {
        // Returns without drawing when the slot has no entry.
        val (sx, sy, view) = bitmapList.get(index) ?: return

        if (view is ViewGroup) {
            // The base card's bitmap is cached under mSecondBitmap no matter which slot index is
            // passed in, so the first capture fixes it for later frames.
            if (mSecondBitmap == null || mSecondShader == null) {
                mSecondBitmap = DragUtils.captureViewBitmap(view, view, DefaultDropListener.layoutType)
                mSecondShader =
                    if (mSecondBitmap != null) BitmapShader(mSecondBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) else null
            }
        }


        mSecondBitmap?.let { bitmap ->
            val left = ix - (bitmap.width * sx - (rx - ix)) / 2
            val top = iy - (bitmap.height * sy - (ry - iy)) / 2
            val right = left + bitmap.width * sx
            val bottom = top + bitmap.height * sy
            // Draws the large blurred halo first, then an opaque background, so the captured image
            // sits on a solid card.
            drawBackgroundRect(canvas, left, top, right, bottom)
            canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                cornerRadius,
                cornerRadius,
                mBackgroundPaint
            )
            shaderMatrix.setScale(sx, sy)
            shaderMatrix.postTranslate(left, top)
            mSecondShader?.setLocalMatrix(shaderMatrix)
            shaderPaint.shader = mSecondShader
            canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                cornerRadius,
                cornerRadius,
                shaderPaint
            )

            // Marks the base card only while no upper card has been captured. On the first
            // multi-card frame the upper caches are still empty, because this routine runs before
            // them.
            if (mThirdBitmap == null && mFirstBitmap == null) {
                canvas.drawRoundRect(
                    left,
                    top,
                    right,
                    bottom,
                    cornerRadius,
                    cornerRadius,
                    strokePaint
                )
            }
        }
    }
    /**
     * Fills with largeBlurPaint, whose alpha is 0 until maskAnimator raises it.
     */
    private fun drawBackgroundRect(canvas: Canvas, ix: Float, iy: Float, rx: Float, ry: Float) {

        canvas.drawRoundRect(ix, iy, rx, ry, cornerRadius, cornerRadius, getLargeBlurPaint())
    }

}
