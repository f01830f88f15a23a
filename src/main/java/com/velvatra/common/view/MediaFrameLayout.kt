/*
 * Sizes itself to a fixed aspect ratio, stretches every child to its own measured size, and turns
 * ImageViews inside child groups to center crop. Drawing can optionally be clipped to rounded
 * corners. The attributes are read once in init. onMeasure then derives the size from the width in
 * large mode or from the height otherwise, and onLayout places each child at the origin with that
 * size.
 */
package com.velvatra.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.oplus.filemanager.R.styleable as CloudRequestUtil

class MediaFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, 0) {

    // 预览图的宽高比，默认为 1.5f
    private var aspectRatio: Float = 1.5f

    // 是否开启大图模式
    private var isLargeLayout = false

    // 圆角半径
    private var cornerRadius: Float = 0f

    init {
        // 解析 XML 属性
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it, CloudRequestUtil.mediaframelayout, 0, 0
            )
            isLargeLayout = typedArray.getBoolean(
                CloudRequestUtil.mediaframelayout_isLargeLayout, false
            )
            cornerRadius = typedArray.getDimensionPixelSize(
                CloudRequestUtil.mediaframelayout_layout_radius, 0
            ).toFloat()
            typedArray.recycle()

            if (isLargeLayout) {
                aspectRatio = 2.07f
            }
        }
    }

    /**
     * 递归设置 ImageView 的 ScaleType 为 CENTER_CROP，以保持图片的中心显示
     */
    private fun applyCenterCrop(view: View?) {
        // Walks the whole subtree, so ImageViews nested at any depth are changed, not only direct
        // children.
        if (view is ImageView) {
            view.scaleType = ImageView.ScaleType.CENTER_CROP // 设置为居中裁剪模式
        }

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyCenterCrop(view.getChildAt(i)) // 递归调用
            }
        }
    }

    /**
     * 裁剪画布为圆角矩形，但仅当 cornerRadius 大于 0 时生效
     */
    private fun clipToRoundedCorners(canvas: Canvas) {
        // A new path is built on every call, and the clip uses the measured size.
        if (cornerRadius > 0) {  // 只有当 cornerRadius > 0 时才应用圆角
            val path = Path()
            val rect = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
            val radii = floatArrayOf(
                cornerRadius, cornerRadius,  // 左上角
                cornerRadius, cornerRadius,  // 右上角
                cornerRadius, cornerRadius,  // 右下角
                cornerRadius, cornerRadius   // 左下角
            )
            path.addRoundRect(rect, radii, Path.Direction.CW)
            canvas.clipPath(path)
        }
    }

    override fun drawChild(canvas: Canvas, child: View?, drawingTime: Long): Boolean {
        // 如果 cornerRadius 大于 0，则裁剪成圆角，否则不裁剪
        clipToRoundedCorners(canvas)
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onDraw(canvas: Canvas) {
        // 如果 cornerRadius 大于 0，则裁剪成圆角，否则不裁剪
        clipToRoundedCorners(canvas)
        super.onDraw(canvas)
    }

    /**
     * Gravity and margins are ignored. Every child covers the full container.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // 如果有子视图，将它们的布局范围设置为该容器的大小
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // 设置子视图的位置和大小，确保它填充满父容器
                child.layout(
                    0,
                    0,
                    // 子视图的右边界为父容器的宽度
                    measuredWidth,
                    measuredHeight // 子视图的底边界为父容器的高度
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 调用父类的 onMeasure 方法，计算自身的宽高
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 如果没有子布局，直接返回，不进行宽高计算
        if (childCount == 0) {
            return
        }

        var finalWidth = 0
        var finalHeight = 0

        // Large mode example: a width of 1035 gives a height of 1035 / 2.07 = 500.
        if (isLargeLayout) {
            // 如果是大图模式，根据视图宽度来计算高度，保持指定的宽高比
            finalWidth = MeasureSpec.getSize(widthMeasureSpec)
            finalHeight = (finalWidth / aspectRatio).toInt()
            // 设置测量的宽高
            setMeasuredDimension(finalWidth, finalHeight)
        } else {
            // 如果不是大图模式，根据视图高度来计算宽度，保持指定的宽高比
            finalHeight = MeasureSpec.getSize(heightMeasureSpec)
            // Non-large example: a height of 400 gives ratioWidth 600. If the widest ViewGroup
            // child is 500, the final width is 500.
            val ratioWidth = (finalHeight * aspectRatio).toInt()

            // 迭代子视图，找出最大的宽度
            var maxViewWidth = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Only ViewGroup children count toward the width. If no child is a ViewGroup,
                // maxViewWidth stays 0 and the container measures 0 wide.
                if (child is ViewGroup) {
                    // 测量子视图
                    measureChild(child, widthMeasureSpec, heightMeasureSpec)
                    val childMeasuredWidth = child.measuredWidth
                    if (maxViewWidth < childMeasuredWidth) {
                        maxViewWidth = childMeasuredWidth
                    }
                }
            }

            // 取最大子视图宽度与 ratioWidth 中的较小值作为最终宽度
            finalWidth = if (maxViewWidth < ratioWidth) maxViewWidth else ratioWidth

            // 设置测量的宽高
            setMeasuredDimension(finalWidth, finalHeight)
        }

        // 修改子视图：设置为居中裁剪
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Each child is remeasured to exactly the container's final size. Only ViewGroup
            // children get center crop, so an ImageView placed directly here keeps its own scale
            // type.
            child.measure(
                MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY)
            )

            if (child is ViewGroup) {
                applyCenterCrop(child)
            }
        }
    }

    companion object {
    }
}
