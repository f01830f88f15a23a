/*
 * Draws and animates a stacked shadow of selected item views for a drag-and-drop gesture, using
 * androidx spring animations. A caller passes the views to layoutItems: with index 0 they spring
 * from their screen locations into a scaled stack with small tilts around a fixed center,
 * otherwise they spring from that stack back to their screen locations. Each view gets an inner
 * DragItem that captures its bitmap, owns its springs and writes the animated position, scale,
 * alpha, rotation, corner radius and mark values that onDraw reads on each invalidate.
 * moveDragItems re-targets the stack toward a pointer and playDropAnimation sends the items back.
 * A counter run on the main-thread handler tallies items whose springs have settled and calls the
 * OnDragEndListener once the tally reaches the view count.
 */
package com.velvatra.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.FloatValueHolder
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.velvatra.common.DimenResources
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ResourceUtils
import com.oplus.dropdrag.SelectionTracker
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.dynamicanimation.animation.SpringAnimation
import com.oplus.filemanager.R.attr as ColorRes
import kotlin.math.abs
import kotlin.math.pow

/**
 * A full-size overlay view that paints every DragItem itself in onDraw; it holds no child views,
 * only the item list and the shared animation state.
 */
class SelectDragItemViewParent : View {
    companion object {
        private const val TAG = "SelectDragItemViewParent"
        /**
         * State codes stored in DragItem.state; postAnimationCheck picks which springs must be
         * idle before an item counts as finished from these.
         */
        private const val ANIMATION_STATE_GROUP = 7
        private const val ANIMATION_STATE_DROP = 8
        private const val ANIMATION_STATE_DRAG = 10
    }
    /**
     * Number of views passed to the last layoutItems call, fed to DragUtils.calculateShadowSize so
     * the shadow size depends on how many items are stacked.
     */
    private var itemCount = 0
    /**
     * Center of the stacked shadow; each stacked item's top-left is placed at this point minus
     * half its scaled size plus its small offset.
     */
    private val centerX: Float
    private val centerY: Float
    /**
     * Views of the current layout, in draw order; the dragged view is moved to the end in drag
     * mode.
     */
    private var itemViews: ArrayList<View>? = null
    /**
     * One DragItem per entry of itemViews, in the same order, rebuilt on each layoutItems call.
     */
    private var dragItems: ArrayList<DragItem>? = null
    private var layoutType: SelectionTracker.LAYOUT_TYPE?

    var drag = false

    private var dragDimen = ResourceUtils.appResources.getDimension(DimenResources.dimen_4dp)
    private var dropListener: OnDragEndListener? = null
    /**
     * Number of items counted as finished by postAnimationCheck; reset to 0 when it reaches the
     * view count, and decremented again by animateTo when a finished item is restarted.
     */
    private var animIndex = 0
    /**
     * Main-thread handler; the delayed drag steps and every postAnimationCheck run on it, so the
     * counter is only touched on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    interface OnDragEndListener {
        /**
         * notify the drag is end
         */
        fun onDragEnd()
    }

    /**
     * Offset length, in pixels, at which the adsorption springs reach their top stiffness of 50 in
     * applyAnimationParams.
     */
    private var adsorptionMaxValue =
        context.resources.getDimensionPixelOffset(DimenResources.drag_item_adsorption_animation_max_value)

    /**
     * constructor
     */
    constructor(
        context: Context,
        centerX: Float,
        centerY: Float,
        listener: OnDragEndListener? = null,
        layoutType: SelectionTracker.LAYOUT_TYPE?,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.editTextStyle
    ) : super(context, attributeSet, defStyleAttr) {
        this.centerX = centerX
        this.centerY = centerY
        dropListener = listener
        this.layoutType = layoutType
        setForceDarkAllowed(false)
        // List layouts use step 8, others 7; the value goes into calculateShadowSize inside
        // DragItem.computeScale.
        animStep = if (layoutType == SelectionTracker.LAYOUT_TYPE.LIST) 8 else 7
    }

    private var dp3: Float = context.resources.getDimensionPixelOffset(DimenResources.dimen_3dp).toFloat()

    private var dp2: Float = context.resources.getDimensionPixelOffset(DimenResources.dimen_2dp).toFloat()

    /**
     * Maps a stack index (0 to 2) to that item's shadow scale and a view taken from the end of the
     * list; the same map instance is cleared and refilled on each rebuild and returned by
     * layoutItems.
     */
    private var resultMap: HashMap<Int, Triple<Float, Float, View>> = HashMap()

    /**
     * Paints the card-coloured rounded rectangle behind each item's bitmap, so items without a
     * bitmap still show as a plain card.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ColorUtils.getAttrColor(context, ColorRes.couiColorBackgroundWithCard)
    }

    /**
     * Reused for every item's shader transform; drawDragItem resets it with setScale before each
     * use.
     */
    private var matrix = Matrix()
    private val shaderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /**
     * Kotlin runs this initializer before the secondary constructor body, so the value set in the
     * constructor is the one kept.
     */
    private var animStep = 0

    /**
     * layout Items
     */
    fun layoutItems(viewList: ArrayList<View>, index: Int):
            HashMap<Int, Triple<Float, Float, View>> {
        // Index 0 selects the drag layout; any other index selects the drop layout.
        drag = (index == 0)
        itemCount = viewList.size

        // The lists are created lazily on first use and then reused, cleared on each call.
        if (itemViews == null) {
            itemViews = arrayListOf()
        }
        if (dragItems == null) {
            dragItems = arrayListOf()
        }

        // update the view bound data
        itemViews?.clear()
        // A copy of the caller's list is kept, so the reordering in rebuildItems does not touch
        // the caller's list.
        itemViews?.addAll(viewList)

        // build the DragItem
        itemViews?.apply {
            rebuildItems()
        }

        // Only drag layouts fill this map; after a drop layout it comes back empty.
        return resultMap
    }

    /**
     * Returns the rotation and the x/y translation of the item at [index] in the stacked shadow
     */
    fun computeOffset(index: Int, total: Int): Triple<Float, Float, Float> {
        var translateX: Float
        var translateY = 0f
        var rotationZ = 0f
        // Index 0 and total - 2 stay flat, other indices alternate by parity, and the last two are
        // then forced. Example with 4 items (total 3): index 0 and 1 get (0, 0, 0), index 2 gets
        // rotation 2 with (-dp2, -dp3), index 3 gets rotation -2 with (dp3, -dp3).
        when (index) {
            0, total - 2 -> {
                translateX = translateY
            }
            else -> {
                if (index % 2 == 0) {
                    translateX = dp3
                    translateY = -dp3
                    rotationZ = -2f
                } else if (index % 2 == 1) {
                    translateX = -dp2
                    translateY = -dp3
                    rotationZ = 2f
                } else {
                    translateX = 0f
                }
            }
        }

        when {
            // This override puts the top two items, the last drawn and so on top, at opposite
            // tilts; with only two items (total 1) the second one keeps the +2 tilt.
            total >= 2 -> {
                if (index == total) {
                    translateX = dp3
                    translateY = -dp3
                    rotationZ = -2f
                } else if (index == total - 1) {
                    translateX = -dp2
                    translateY = -dp3
                    rotationZ = 2f
                }
            }
            total >= 1 -> {
                if (index == total) {
                    translateX = -dp2
                    translateY = -dp3
                    rotationZ = 2f
                }
            }
        }

        return Triple(rotationZ, translateX, translateY)
    }

    /**
     * Springs each item back to its full size, opacity and no tilt, radius or mark, and moves it
     * to the origin recorded by setOrigin, which is the view's screen location for drag items.
     */
    fun playDropAnimation() {
        dragItems?.apply {
            for (item in this) {
                item.setDropAnimationArgs()
                item.animateTo(1f, 1f, 1f, 0f, 0.0f, 0f)
                item.setTargetPosition(item.getOriginX(), item.getOriginY())
            }
        }
    }

    /**
     * Draws one item in its own alpha layer: rotated about the centre of its scaled rectangle, the
     * card background first, then the view's bitmap, then for the top item the white mark overlay.
     */
    private fun drawDragItem(view: View, canvas: Canvas, item: DragItem, isLast: Boolean, needRemark: Boolean) {
        val viewBound = IntArray(2)
        view.getLocationOnScreen(viewBound)
        val width = (view.width * item.getScaleArray()[0])
        val height = (view.height * item.getScaleArray()[1])

        // During a drag, items flagged by onDraw (index 0 and size - 3) are drawn fully opaque;
        // others use the animated alpha, e.g. 0.85 gives layer alpha 216.
        val alpha = if (needRemark && drag) {
            255
        } else {
            (item.getAlpha() * 255).toInt()
        }

        val saveCount = canvas.saveLayerAlpha(
            item.getPositions()[0] - width / 2,
            item.getPositions()[1] - height / 2,
            item.getPositions()[0] + width,
            item.getPositions()[1] + height, alpha
        )

        // Rotation pivots on the centre of the scaled rectangle, so the tilt does not shift the
        // item sideways.
        canvas.rotate(item.getRotation(), item.getPositions()[0] + width / 2, item.getPositions()[1] + height / 2)

        // draw the background
        drawItemLayer(fillPaint, item, canvas, view)

        // The shader maps the full-size bitmap onto the drawn rectangle: it is scaled by the
        // item's current scale and moved to its current position, so it tracks the spring values
        // each frame.
        item.getShader()?.let {
            matrix.apply {
                setScale(item.getScaleArray()[0], item.getScaleArray()[1])
                postTranslate(item.getPositions()[0], item.getPositions()[1])
            }
            it.setLocalMatrix(matrix)
            shaderPaint.shader = it
        }
        drawItemLayer(shaderPaint, item, canvas, view)

        // Cleared after each item so a later item without a bitmap does not paint with this item's
        // shader.
        shaderPaint.shader = null
        // Only the last item, the top of the stack, gets the mark layer; a mark of 0.1 gives white
        // at alpha 25.
        if (isLast) {
            // draw the mark layer over the last item
            alphaPaint.alpha = (item.getMarkValue() * 255).toInt()
            drawItemLayer(alphaPaint, item, canvas, view)
        }
        canvas.restoreToCount(saveCount)
    }

    /**
     * White overlay paint whose alpha is set per frame from the top item's mark value.
     */
    private val alphaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        alpha = 0
        color = Color.WHITE
    }

    /**
     * Builds a fresh DragItem for each view, lays it out for drag or drop, and starts its
     * animation at once.
     */
    private fun rebuildItems() {
        dragItems?.clear()
        val needDragView = DragUtils.dragViewRef?.get()
        // The dragged view is moved to the end so it is laid out last, gets the top-of-stack
        // offset and is drawn over the others.
        if (drag && needDragView != null) {
            itemViews?.apply {
                remove(needDragView)
                add(needDragView)
            }
        }

        itemViews?.apply {
            resultMap.clear()
            // Index of the last item; computeOffset and getAdsorptionScale measure positions
            // against it.
            val total = (this.size - 1)
            forEachIndexed { index, view ->
                val viewBound = IntArray(2)
                view.getLocationOnScreen(viewBound)

                val targetItem: DragItem = if (drag) {
                    DragItem(view).also { dragItem ->
                        dragItem.layoutDragItem(index, total, viewBound, view)
                        // Only the first three items with a captured bitmap are recorded. Index i
                        // is paired with view this[total - i], so with the drag view moved to the
                        // end, index 0 pairs with the dragged view.
                        if (index <= 2 && !resultMap.containsKey(index) && dragItem.getBitmap() != null) {
                            resultMap[index] = Triple(dragItem.getScaleX(), dragItem.getScaleY(), this[total - index])
                        }
                    }
                } else {
                    DragItem(view).also { dragItem ->
                        dragItem.layoutDropItem(index, view, viewBound, total)
                    }
                }

                // Dims the real view while its drawn copy animates.
                view.alpha = 0.3f
                dragItems?.add(targetItem)
                // start animation
                targetItem.startItemAnimation()
            }
        }
    }

    /**
     * Rounded rectangle from the item's current position, sized by the view size times the current
     * scale, with the animated corner radius.
     */
    private fun drawItemLayer(paint: Paint, item: DragItem, canvas: Canvas, view: View) {
        canvas.drawRoundRect(
            item.getPositions()[0], item.getPositions()[1], item.getPositions()[0] + view.width * item
                .getScaleArray()[0],
            item.getPositions()[1] + view.height * item.getScaleArray()[1],
            item.getRadius(), item.getRadius(), paint
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        dragItems?.apply {
            // Items are drawn in list order, so later items cover earlier ones and the last one is
            // the top of the stack.
            forEachIndexed { index, item ->
                val targetView = item.getView()
                // With 5 items, indices 0 and 2 get this flag.
                val needRemark = (index == this.size - 3 || index == 0)
                drawDragItem(targetView, canvas, item, index == (this.size - 1), needRemark)
            }
        }
    }

    /**
     * Alpha target for a stacked item. With count at most 2 (up to 3 items) all use 0.85;
     * otherwise only the last two do and the rest fade to 0. Example: count 4 gives indices 3 and
     * 4 0.85, and 0 to 2 get 0.
     */
    private fun getAdsorptionScale(index: Int, count: Int): Float {
        return when {
            count <= 2 -> 0.85f
            else -> {
                if (index >= count - 1) 0.85f else 0f
            }
        }
    }

    /**
     * Drag tuning: scale, rotation and radius stiffness 0.4, 0.3 and 0.3, alpha and mark 0.3.
     */
    private fun DragItem.setDragAnimationArgs() {
        setAnimationArgs(0.4f, 0.3f, 0.3f, 0.3f)
        setSpringDamping(0.3f)
    }

    /**
     * Drop tuning: stiffer rotation and radius springs than the drag ones.
     */
    private fun DragItem.setDropAnimationArgs() {
        setAnimationArgs(0.45f, 0.3f, 0.45f, 0.45f)
        setSpringDamping(0.45f)
    }

    /**
     * layout Drag Item
     */
    private fun DragItem.layoutDragItem(index: Int, total: Int, viewBound: IntArray, view: View) {
        // The order matters: setOrigin comes before setPosition because the offset that sets the
        // adsorption stiffness is target minus origin, and applyAnimationParams, which reads that
        // offset, comes last.
        val items = computeOffset(index, total)
        val (rotationZ, translateX, translateY) = items

        val (resultX, resultY) = computeScale()

        // Springs start from the view as it is: full scale and alpha, no rotation, no radius.
        setScaleValues(1f, 1f, 1f, 0f, 0f)
        setOrigin(viewBound[0].toFloat(), viewBound[1].toFloat())
        setAdjust(translateX, translateY)
        // Target top-left places the scaled item centred on the stack center, shifted by its
        // computeOffset translation.
        setPosition(
            centerX - view.width * resultX / 2 + translateX,
            centerY - view.height * resultY / 2 + translateY
        )

        // Targets are the shadow scale, the index's alpha, a corner radius of 20 and the computed
        // tilt.
        applyAnimationParams(resultX, resultY, getAdsorptionScale(index, total), 20f, rotationZ)
    }

    /**
     * layout Drop Item
     */
    private fun DragItem.layoutDropItem(index: Int, view: View, viewBound: IntArray, total: Int) {
        // The drop layout runs the drag one in reverse: it starts at the stacked scale, alpha, a
        // tilt of 2 and radius 20, at the stack position, and ends at the view's screen location
        // with full scale and no tilt or radius.
        val (resultX, resultY) = computeScale()
        setScaleValues(resultX, resultY, getAdsorptionScale(index, total), 2f, 20f)
        setOrigin(
            centerX - view.width * resultX / 2 + getAdjustX(),
            centerY - view.height * resultY / 2 + getAdjustY()
        )
        setPosition(viewBound[0].toFloat(), viewBound[1].toFloat())

        applyAnimationParams(1f, 1f, 1f, 0f, 0f)
    }

    /**
     * start the item animation, a single item runs the group animation
     */
    private fun DragItem.startItemAnimation() {
        // The checks run in order: a single-item list always takes the group animation, whatever
        // the drag flag.
        val views = itemViews
        // A single item runs the group animation, with the least rotation stiffness.
        if (views != null && views.size == 1) {
            setAnimationArgs(0.4f, 0.3f, Float.MIN_VALUE, 0.3f)
            setSpringDamping(0.3f)
            startGroupAnimation()
            return
        }
        // Drag and drop each apply their own spring tuning before starting, since the tuning is
        // stored on the springs and would otherwise carry over.
        if (drag) {
            setDragAnimationArgs()
            startDragAnimation()
        } else {
            setDropAnimationArgs()
            startDropAnimation()
        }
    }

    /**
     * Animated copy of one view: it holds the view's bitmap shader and a set of springs whose
     * update listeners write the drawn values and invalidate the parent view.
     */
    inner class DragItem(private val view: View) {
        /**
         * Unattached view that only serves as the target object for the property-based springs;
         * the drawn values come from their update listeners, not from this view.
         */
        private val proxyView = View(context)

        private var width = 0
        private var height = 0
        private var originX = 0f
        private var originY = 0f
        private var targetX = 0f
        private var targetY = 0f

        private var adjustX = 0f
        private var adjustY = 0f

        fun getAdjustX(): Float {
            return adjustX
        }

        fun getAdjustY(): Float {
            return adjustY
        }

        private var scaleX = 0f
        private var scaleY = 0f
        private var angle = 0f
        private var state = 0
        private var counted = false
        private var stepsPending = false

        fun getScaleX(): Float {
            return scaleX
        }

        fun getScaleY(): Float {
            return scaleY
        }

        /**
         * Value holders for position springs that move positions directly; originX/Y are still 0
         * here, so the real starts come from setOrigin.
         */
        private val originXSpring = FloatValueHolder(originX)
        private val originYSpring = FloatValueHolder(originY)
        private val originXAnim = SpringAnimation(originXSpring)
        private val originYAnim = SpringAnimation(originYSpring)
        private val scaleXValue = SpringForce()
        private val scaleYValue = SpringForce()
        /**
         * A second, distance-tuned pair of position springs used for the first phase of the drag
         * animation.
         */
        private val adsorptionYSpring = FloatValueHolder(originY)
        private val adsorptionXSpring = FloatValueHolder(originX)
        private val adsorptionXValue = SpringForce()
        private val adsorptionYValue = SpringForce()
        private val adsorptionXAnim = SpringAnimation(adsorptionXSpring)
        private val adsorptionYAnim = SpringAnimation(adsorptionYSpring)

        /**
         * Current drawn scale [x, y], written by the scale springs and by setScaleValues.
         */
        private val scaleArray = FloatArray(2)
        fun getScaleArray(): FloatArray {
            return scaleArray
        }

        /**
         * Scale springs; their final positions are set by computeScale and then by
         * applyAnimationParams or animateTo.
         */
        private val scaleXAnim = SpringAnimation(proxyView, DynamicAnimation.SCALE_X, scaleX)
        private val scaleYAnim = SpringAnimation(proxyView, DynamicAnimation.SCALE_Y, scaleY)
        private var alpha = 1f
        fun getAlpha(): Float {
            return alpha
        }

        /**
         * Despite the name, this spring drives the item's draw alpha through its update listener.
         */
        private val scaleFactorAnim = SpringAnimation(proxyView, DynamicAnimation.ALPHA, 0.85f)
        private var rotation = 0f
        fun getRotation(): Float {
            return rotation
        }

        /**
         * Drives the rotation field used by drawDragItem; the proxy's property is only the spring
         * target.
         */
        private val rotationAnim = SpringAnimation(proxyView, DynamicAnimation.TRANSLATION_Z, 2f)
        private var radius = 0f
        fun getRadius(): Float {
            return radius
        }

        private var bitmap: Bitmap? = null
        fun getBitmap() = bitmap
        private var shader: BitmapShader? = null
        fun getShader() = shader
        /**
         * Drives the corner radius used for every layer of the item.
         */
        private val radiusAnim = SpringAnimation(proxyView, DynamicAnimation.TRANSLATION_Z, 20f)

        /**
         * Drives markValue, the white overlay strength on the top item.
         */
        private val markAnim = SpringAnimation(proxyView, DynamicAnimation.ALPHA, 0.85f)
        private var markValue = 0f
        fun getMarkValue(): Float {
            return markValue
        }

        private var offsetX = 0f
        private var offsetY = 0f
        /**
         * Current drawn top-left [x, y]; it is empty until setOrigin appends both values, so
         * position reads before that would fail.
         */
        private val positions = ArrayList<Float>(2)
        fun getPositions(): ArrayList<Float> {
            return positions
        }

        /**
         * Runs after the properties above, so every spring exists when initAnimations attaches
         * listeners. Measuring with EXACTLY the current size makes measuredWidth/Height equal
         * width/height for computeScale.
         */
        init {
            view.measure(
                MeasureSpec.makeMeasureSpec(view.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(view.height, MeasureSpec.EXACTLY)
            )
            width = view.width
            height = view.height

            initAnimations()

            if (view is ViewGroup) {
                // Only ViewGroups get a bitmap; other views draw as a plain card and are never
                // added to resultMap.
                bitmap = DragUtils.captureViewBitmap(view, view, layoutType)
                shader = bitmap?.let {
                    BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                }

            }
        }

        /**
         * Second drag step, 300 ms after start: the adsorption springs are told to skip to their
         * end, then the origin springs resume from the current position and the scale, radius,
         * rotation and mark springs start.
         */
        private val restoreRunnable = Runnable {
            adsorptionYAnim.skipToEnd()
            adsorptionXAnim.skipToEnd()

            originXAnim.setStartValue(positions[0])
            originYAnim.setStartValue(positions[1])

            scaleXAnim.start()
            scaleYAnim.start()

            originXAnim.start()
            originYAnim.start()

            radiusAnim.start()
            rotationAnim.start()
            markAnim.start()
        }

        /**
         * Third drag step, 400 ms after start: it clears stepsPending so postAnimationCheck may
         * count this item, and starts the alpha spring.
         */
        private val scaleRunnable = Runnable {
            stepsPending = false
            scaleFactorAnim.start()
        }

        /**
         * Asks DragUtils for the shadow size for this item count, stores the ratio to the measured
         * size as the scale, and aims the scale springs at it.
         */
        fun computeScale(): Pair<Float, Float> {
            val widthMeasureSpec = MeasureSpec.makeMeasureSpec(view.width, MeasureSpec.EXACTLY)
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.height, MeasureSpec.EXACTLY)

            // compute the shadow size for the item count
            val size = DragUtils.calculateShadowSize(
                animStep,
                this@SelectDragItemViewParent.itemCount,
                view.measuredWidth,
                view.measuredHeight,
                context
            )
            val (desiredWidth, desiredHeight) = size

            // Example: measured width 1000 and desired width 400 give scaleX 0.4; a zero measured
            // size divides by zero in double math.
            scaleX = (desiredWidth / view.measuredWidth.toDouble()).toFloat()
            scaleY = (desiredHeight / view.measuredHeight.toDouble()).toFloat()
            scaleXAnim.getSpring().setFinalPosition(scaleX)
            scaleYAnim.getSpring().setFinalPosition(scaleY)
            return Pair(scaleX, scaleY)
        }

        fun setAdjust(adjustX: Float, adjustY: Float) {
            this.adjustX = adjustX
            this.adjustY = adjustY
        }

        /**
         * bind Group Animation
         */
        fun bindGroupAnimation() {
            // Origin springs run on scaleXValue/scaleYValue after applyAnimationParams, and their
            // targets are set by setPosition, setTargetPosition or moveToAdsorbed. Every end
            // listener reports to postAnimationCheck.
            originXAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "groupAnimationX value is $value")
                positions[0] = value
                invalidate()
            }
            originYAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "groupAnimationY value is $value")
                positions[1] = value
                invalidate()
            }
            originXAnim.addEndListener { p0, p1, p2, p3 ->
                postAnimationCheck()
            }
            originYAnim.addEndListener { p0, p1, p2, p3 ->
                postAnimationCheck()
            }
        }

        /**
         * bind adsorption animation
         */
        fun bindAdsorptionAnimation() {
            // Writes into the same positions array as the origin springs, so only one pair should
            // run at a time; the drag steps and moveToAdsorbed skip these to their end before
            // starting the origin springs.
            adsorptionYAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "adsorptionAnimationY value is $value")
                positions[1] = value
                invalidate()
            }
            adsorptionXAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "adsorptionAnimationX value is $value")
                positions[0] = value
                invalidate()
            }
            adsorptionXAnim.addEndListener { _, _, _, _ ->
                postAnimationCheck()
            }
            adsorptionYAnim.addEndListener { _, _, _, _ ->
                postAnimationCheck()
            }
        }

        /**
         * Tilt springs back to 0 and the origin springs animate from the current drawn position to
         * the given point.
         */
        fun setTargetPosition(posX: Float, posY: Float) {
            rotationAnim.setStartValue(rotation)
            rotationAnim.animateToFinalPosition(0f)

            targetX = posX
            targetY = posY
            // skipToEnd only affects a running animation; an idle one is left as is.
            adsorptionXAnim.skipToEnd()
            adsorptionYAnim.skipToEnd()

            originXAnim.setStartValue(positions[0])
            originYAnim.setStartValue(positions[1])

            originXAnim.animateToFinalPosition(posX)
            originYAnim.animateToFinalPosition(posY)
        }

        /**
         * setAnimationArgs
         */
        fun setAnimationArgs(
            scaleStiffness: Float, alphaStiffness: Float,
            rotationStiffness: Float,
            radiusStiffness: Float
        ) {
            // Stiffness only, with damping 0 (damping ratio 1 through the file-level setDamping).
            // Alpha and mark share one stiffness.
            setSpringParams(scaleXAnim, scaleStiffness)
            setSpringParams(scaleYAnim, scaleStiffness)
            setSpringParams(scaleFactorAnim, alphaStiffness)
            setSpringParams(rotationAnim, rotationStiffness)
            setSpringParams(radiusAnim, radiusStiffness)
            setSpringParams(markAnim, alphaStiffness)
        }

        fun setSpringDamping(dampingRatio: Float) {
            scaleXValue.setDamping(0f)
            scaleXValue.setStiffness(dampingRatio)
            scaleYValue.setDamping(0f)
            scaleYValue.setStiffness(dampingRatio)
        }

        /**
         * applyAnimationParams
         */
        fun applyAnimationParams(
            x: Float, y: Float, scale: Float, radius: Float,
            rotation: Float
        ) {
            // Stores the requested tilt in angle, which animateTo and moveDragItems read back
            // later.
            angle = rotation
            scaleXAnim.getSpring().setFinalPosition(x)
            scaleYAnim.getSpring().setFinalPosition(y)
            scaleFactorAnim.getSpring().setFinalPosition(scale)
            radiusAnim.getSpring().setFinalPosition(radius)
            rotationAnim.getSpring().setFinalPosition(rotation)
            // A drag leaves a faint 0.1 white mark on the top item; a drop clears it.
            markAnim.getSpring().setFinalPosition(if (drag) 0.1f else 0.0f)

            // Straight-line length of the offset set by setPosition, so setPosition must run
            // first.
            val distance = Math.sqrt(offsetX.toDouble().pow(2.0) + offsetY.toDouble().pow(2.0))

            // the stiffness grows with the moved distance, up to 50
            adsorptionYValue.setStiffness(if (distance > adsorptionMaxValue) {
                50f
            } else {
                // androidx springs take no zero stiffness: a zero offset keeps the least one
                ((distance.toFloat() / adsorptionMaxValue) * 50).coerceAtLeast(Float.MIN_VALUE)
            })
            adsorptionXValue.setStiffness(if (distance > adsorptionMaxValue) {
                50f
            } else {
                // androidx springs take no zero stiffness: a zero offset keeps the least one
                ((distance.toFloat() / adsorptionMaxValue) * 50).coerceAtLeast(Float.MIN_VALUE)
            })

            // The origin springs take the SpringForce objects whose targets setPosition set, so
            // they head for targetX/targetY.
            originXAnim.setSpring(scaleXValue)
            originYAnim.setSpring(scaleYValue)
            adsorptionYAnim.setSpring(adsorptionYValue)
            adsorptionXAnim.setSpring(adsorptionXValue)
        }

        /**
         * start the group animation
         */
        fun startGroupAnimation() {
            // Group mode leaves the rotation and adsorption springs idle, and postAnimationCheck
            // does not wait on them for this state.
            state = ANIMATION_STATE_GROUP
            scaleXAnim.start()
            scaleYAnim.start()
            scaleFactorAnim.start()
            radiusAnim.start()

            originXAnim.setStartValue(positions[0])
            originYAnim.setStartValue(positions[1])

            originXAnim.start()
            originYAnim.start()
            markAnim.start()
        }

        /**
         * start the drag animation
         */
        fun startDragAnimation() {
            // stepsPending stays true until scaleRunnable runs, so end events from the adsorption
            // springs cannot count this item early.
            state = ANIMATION_STATE_DRAG
            stepsPending = true
            adsorptionYAnim.start()
            adsorptionXAnim.start()

            // Both delays are measured from this call; animateTo removes them if the item is
            // re-targeted first.
            handler.postDelayed(restoreRunnable, 300)
            handler.postDelayed(scaleRunnable, 400)
        }

        /**
         * on drop
         */
        fun startDropAnimation() {
            // Starts every spring except adsorption; the origin springs begin from the start
            // values set by setOrigin.
            state = ANIMATION_STATE_DROP
            scaleXAnim.start()
            scaleYAnim.start()
            scaleFactorAnim.start()
            radiusAnim.start()
            rotationAnim.start()

            originXAnim.start()
            originYAnim.start()
            markAnim.start()
        }

        /**
         * set the origin position of the item
         */
        fun setOrigin(x: Float, y: Float) {
            // Must be called once per item: each call appends to positions, and only the first
            // pair is read.
            originX = x
            originY = y

            positions.add(x)
            positions.add(y)

            originXAnim.setStartValue(x)
            originYAnim.setStartValue(y)
            adsorptionYAnim.setStartValue(y)
            adsorptionXAnim.setStartValue(x)

            // Drag starts with no mark and fades in to 0.1; drop starts at 0.1 and fades to 0.
            if (drag) {
                markAnim.setStartValue(0.0f)
            } else {
                markAnim.setStartValue(0.1f)
            }
        }

        /**
         * scaleValueX & Y
         */
        fun setScaleValues(varX: Float, varY: Float, adsorptionScale: Float, initRotation: Float, initRadius: Float) {
            // Sets both the drawn scale and the start values, so the first frame matches the start
            // state before any spring update.
            scaleArray[0] = varX
            scaleArray[1] = varY
            scaleXAnim.setStartValue(varX)
            scaleYAnim.setStartValue(varY)
            scaleFactorAnim.setStartValue(adsorptionScale)
            rotationAnim.setStartValue(initRotation)
            radiusAnim.setStartValue(initRadius)
        }

        /**
         * set the target position of the item
         */
        fun setPosition(x: Float, y: Float) {
            // Saves the offset from the origin for the stiffness computed in applyAnimationParams,
            // and aims both the adsorption and origin springs at the same point.
            targetX = x
            targetY = y
            offsetX = targetX - originX
            offsetY = targetY - originY
            adsorptionYValue.setFinalPosition(targetY)
            adsorptionXValue.setFinalPosition(targetX)
            scaleXValue.setFinalPosition(targetX)
            scaleYValue.setFinalPosition(targetY)
        }

        /**
         * Attaches all update and end listeners once per item; calling it again would add them a
         * second time.
         */
        fun initAnimations() {
            bindGroupAnimation()
            bindAdsorptionAnimation()
            bindScaleAnimation()
            bindRotationAnimation()
            bindAlphaAnimation()
            bindRadiusAnimation()
            bindMarkAnimation()
        }

        /**
         * bind scale animation
         */
        fun bindScaleAnimation() {
            // End events from both scale springs each trigger a check; counted makes sure the item
            // is tallied only once.
            scaleXAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "scaleXAnimation value is $value")
                scaleArray[0] = value
                invalidate()
            }
            scaleYAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "scaleYAnimation value is $value")
                scaleArray[1] = value
                invalidate()
            }
            scaleYAnim.addEndListener { p0, p1, p2, p3 ->
                postAnimationCheck()
            }
            scaleXAnim.addEndListener { p0, p1, p2, p3 ->
                postAnimationCheck()
            }
        }

        /**
         * bind alpha animation
         */
        fun bindAlphaAnimation() {
            // Feeds the layer alpha in drawDragItem.
            scaleFactorAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "alphaAnimation value is $value")
                alpha = value
                invalidate()
            }
            scaleFactorAnim.addEndListener { _, _, _, _ ->
                postAnimationCheck()
            }
        }

        /**
         * counts the finished items and notifies the listener once all of them are done
         */
        fun postAnimationCheck() {
            // Runs on the main handler after the spring callbacks. An item is tallied once, when
            // all the springs its state cares about have stopped; the listener fires when the
            // tally matches the number of views.
            handler.post {
                if (counted || stepsPending) return@post
                // The initial state 0 and any unknown state count the item right away.
                if (state == ANIMATION_STATE_GROUP ||
                    state == ANIMATION_STATE_DROP ||
                    state == ANIMATION_STATE_DRAG
                ) {
                    when(state){
                        ANIMATION_STATE_GROUP->{
                            if(!isAnimatingLite()){
                                counted = true
                            }
                        }
                        ANIMATION_STATE_DROP->{
                           if(!isAnimatingMid()){
                               counted = true
                           }
                        }
                        else->{
                            if(!isAnimatingFull()){
                                counted = true
                            }
                        }
                    }
                } else {
                    counted = true
                }
                // Each item bumps animIndex only once per cycle, since counted stays true until
                // the reset below or animateTo.
                if (counted) {
                    animIndex++
                }
                itemViews?.apply {
                    // Once every item is tallied, the counter and every item's counted flag are
                    // reset so a later animation cycle can be tallied again.
                    if (animIndex == this.size) {
                        animIndex = 0
                        dragItems?.forEach { it.counted = false }
                        notifyDragEnd()
                    }
                }
            }
        }

        /**
         * is animating
         */
        fun isAnimatingFull(): Boolean {
            // Drag state: all ten springs, adsorption included.
            return scaleXAnim.isRunning() || scaleYAnim.isRunning() || scaleFactorAnim.isRunning() ||
                    adsorptionYAnim.isRunning() || adsorptionXAnim.isRunning() ||
                    radiusAnim.isRunning() || originXAnim.isRunning() || originYAnim.isRunning() ||
                    rotationAnim.isRunning() || markAnim.isRunning()
        }

        /**
         * Group state: rotation and adsorption springs are not checked.
         */
        fun isAnimatingLite(): Boolean {
            return scaleXAnim.isRunning() || scaleYAnim.isRunning() || scaleFactorAnim.isRunning() ||
                    radiusAnim.isRunning() || originXAnim.isRunning() || originYAnim.isRunning() ||
                    markAnim.isRunning()
        }

        /**
         * Drop state: everything but the adsorption springs.
         */
        fun isAnimatingMid(): Boolean {
            return scaleXAnim.isRunning() || scaleYAnim.isRunning() || scaleFactorAnim.isRunning() ||
                    radiusAnim.isRunning() || originXAnim.isRunning() || originYAnim.isRunning() ||
                    rotationAnim.isRunning() || markAnim.isRunning()
        }

        /**
         * reset spring
         */
        fun resetSprings() {
            // Sets stiffness 0.3 and no bounce on every spring except adsorption, before
            // moveDragItems re-targets the items.
            setSpringParams(originXAnim)
            setSpringParams(originYAnim)
            setSpringParams(scaleXAnim)
            setSpringParams(scaleYAnim)
            setSpringParams(scaleFactorAnim)
            setSpringParams(radiusAnim)
            setSpringParams(rotationAnim)
            setSpringParams(markAnim)
        }

        /**
         * setSpringParams
         */
        private fun setSpringParams(springAnimation: SpringAnimation, stiffness: Float = 0.3f, damping: Float = 0.0f) {
            // Uses the file-level setDamping, so the default 0 becomes damping ratio 1.
            springAnimation.spring.setDamping(damping)
            springAnimation.spring.setStiffness(stiffness)
        }

        /**
         * bind rotation animation
         */
        fun bindRotationAnimation() {
            // Tilt in degrees as used by canvas.rotate in drawDragItem.
            rotationAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "rotationAnimation value is $value")
                rotation = value
                invalidate()
            }
            rotationAnim.addEndListener { _, _, _, _ ->
                postAnimationCheck()
            }
        }

        /**
         * bind radius animation
         */
        fun bindRadiusAnimation() {
            // Same radius is used for both corner axes in drawItemLayer.
            radiusAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "radiusAnimation value is $value")
                radius = value
                invalidate()
            }
            radiusAnim.addEndListener { _, _, _, _ ->
                postAnimationCheck()
            }
        }

        /**
         * animateTo
         */
        fun animateTo(varX: Float, varY: Float, alphaV: Float, radiusV: Float, rotationV: Float, markV: Float) {
            // Re-targeting cancels the pending drag steps; without this they could later restart
            // springs from stale positions.
            handler.removeCallbacks(restoreRunnable)
            handler.removeCallbacks(scaleRunnable)
            stepsPending = false
            // An item already tallied is un-tallied so it is counted again when the new animation
            // ends.
            if (counted) {
                counted = false
                animIndex--
            }
            scaleXAnim.animateToFinalPosition(varX)
            scaleYAnim.animateToFinalPosition(varY)

            // Alpha animates only when the target differs from the current alpha, so an equal
            // target leaves the spring alone.
            scaleFactorAnim.takeIf {
                alphaV != alpha
            }?.animateToFinalPosition(alphaV)
            radiusAnim.animateToFinalPosition(radiusV)

            // Rotation is only re-targeted when the drawn rotation differs from the last requested
            // angle.
            rotationAnim.takeIf {
                rotation != angle
            }?.animateToFinalPosition(rotationV)

            markAnim.takeIf {
                markV != markValue
            }?.animateToFinalPosition(markV)
        }

        /**
         * Mark changes invalidate like the other springs, since the overlay is drawn from
         * markValue on each frame.
         */
        fun bindMarkAnimation() {
            markAnim.addUpdateListener { _, value, _ ->
                FileLogger.debugWithTag(TAG, "markAnimation value is $value")
                markValue = value
                invalidate()
            }
            markAnim.addEndListener { _, _, _, _ ->
                postAnimationCheck()
            }
        }

        fun getAngle(): Float {
            return angle
        }

        fun getView(): View {
            return view
        }

        fun getOriginX(): Float {
            return originX
        }

        fun getOriginY(): Float {
            return originY
        }

        /**
         * Like setTargetPosition but keeps the tilt; it is called on each pointer move.
         */
        fun moveToAdsorbed(posX: Float, posY: Float) {
            targetX = posX
            targetY = posY
            adsorptionXAnim.skipToEnd()
            adsorptionYAnim.skipToEnd()

            // A running origin spring keeps its current motion and is only re-aimed, so repeated
            // moves do not jump back to a stale start value.
            if (!originXAnim.isRunning() && !originYAnim.isRunning()) {
                originXAnim.setStartValue(positions[0])
                originYAnim.setStartValue(positions[1])
            }

            originXAnim.animateToFinalPosition(posX)
            originYAnim.animateToFinalPosition(posY)
        }
    }

    /**
     * on drag end
     */
    fun notifyDragEnd() {
        // Called from postAnimationCheck once every item has finished.
        dropListener?.onDragEnd()
    }

    fun moveDragItems(x: Float, y: Float) {
        // Pointer positions within 2 px of the stack center on both axes are ignored.
        if (abs(x - centerX) < 2 && abs(y - centerY) < 2) {
            return
        }
        var index = 0
        val size = dragItems?.size ?: 0
        dragItems?.apply {
            for (item in this) {
                // Same formula as layoutDragItem with the pointer in place of the center, so the
                // stack keeps its shape and each item's small offset.
                item.moveToAdsorbed(
                    x - item.getView().width * item.getScaleX() / 2 + item.getAdjustX(),
                    y - item.getView().height * item.getScaleY() / 2 + item.getAdjustY()
                )

                // Springs are reset before animateTo so the movement uses stiffness 0.3 without
                // bounce, whatever drag or drop tuning came before.
                item.resetSprings()
                // Uses size - 1 like the layout's total, so each index keeps the same alpha target
                // it had in the stack.
                val adsorptionScale = getAdsorptionScale(index, size - 1)
                item.animateTo(item.getScaleX(), item.getScaleY(), adsorptionScale, 20f, item.getAngle(), 0.1f)

                index++
            }
        }
    }
}

/**
 * The springs here are tuned by damping, 0 meaning no bounce; androidx's SpringForce takes a damping
 * ratio, 1 meaning no bounce.
 */
private fun SpringForce.setDamping(damping: Float): SpringForce = setDampingRatio(1f - damping.coerceIn(0f, 1f))
