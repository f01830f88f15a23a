/*
 * Hosts the video preview: a TextureView, a PreviewVideoPlayBar, and a frame whose foreground is a
 * RoundCornerDrawable. Clicking the video area toggles the play bar's visibility. setVideoSize
 * moves four percent guidelines so that the video box matches the video's aspect ratio, and sets a
 * dimension ratio on the surface. It then switches the drawable from painting the whole frame with
 * the card background colour to masking only the area outside a rounded rectangle and drawing a
 * border. Until setVideoSize runs, the frame is fully covered.
 */
package com.oplus.filemanager.preview.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ColorUtils
import app.thumbnail3.RoundedPathCache
import preview2.ColorRes
import preview2.DimenRes
import preview2.IdRes
import preview2.LayoutRes
import theme.ColorRes as AttrRes

// 视频预览-播放器容器
@SuppressLint("ClickableViewAccessibility")
class PreviewVideoPlaySuite(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    companion object {
        private const val TAG = "PreviewVideoPlaySuite"
    }

    /**
     * Created in a property initializer so that it exists before init sets it as playLayout's
     * foreground. setVideoSize later switches its mode.
     */
    private val roundCornerDrawable = RoundCornerDrawable(context)

    val videoSurface: TextureView
    val videoPlayBar: PreviewVideoPlayBar
    private val playLayout: FrameLayout
    /**
     * These guidelines frame the video box. setVideoSize moves one pair of them to leave equal
     * margins on two opposite sides.
     */
    private val leftGuideline: Guideline
    private val topGuideline: Guideline
    private val rightGuideline: Guideline
    private val bottomGuideline: Guideline
    private val surfaceLayout: ConstraintLayout

    // 圆角
    class RoundCornerDrawable(context: Context) : Drawable() {
        private val cornerRadius: Float =
            context.resources.getDimension(DimenRes.preview_image_round_radius)
        private val backgroundColor: Int = ColorUtils.getAttrColor(context, AttrRes.couiColorBackgroundWithCard)

        // true 时整块填充背景色，否则只绘制圆角外的遮罩和边框
        private var solidFill: Boolean = true
        private val fillPaint: Paint = Paint()
        private val borderPaint: Paint = Paint()

        init {
            fillPaint.setStyle(Paint.Style.FILL)
            fillPaint.setColor(backgroundColor)
            fillPaint.setAntiAlias(true)

            borderPaint.setStyle(Paint.Style.STROKE)
            borderPaint.setStrokeWidth(
                context.resources.getDimension(DimenRes.preview_image_stroke_width)
            )
            borderPaint.setColor(context.getColor(ColorRes.preview_image_border_color))
            borderPaint.setAntiAlias(true)
        }

        /**
         * Builds the rounded outline from the rect's edges and cornerRadius. draw uses it both for
         * the mask and for the border.
         */
        fun getRoundRectPath(rect: RectF): Path {
            return RoundedPathCache.roundedRectPath(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom,
                cornerRadius,
                true,
                true,
                true,
                true
            )
        }

        override fun draw(canvas: Canvas) {
            // In solid mode the whole bounds are painted with the background colour, hiding
            // everything drawn under the drawable.
            if (solidFill) {
                canvas.drawColor(backgroundColor)
                return
            }

            val bounds = RectF(this.bounds)
            val strokeWidth = borderPaint.strokeWidth
            val width = bounds.width()
            val height = bounds.height()
            val centerX = bounds.centerX()
            val centerY = bounds.centerY()
            val path: Path = getRoundRectPath(bounds)
            // The path is copied before INVERSE_WINDING is set, so the mask fills everything
            // outside the rounded rectangle while the original path keeps its fill type for the
            // stroke.
            val fillPath = Path(path)
            fillPath.setFillType(Path.FillType.INVERSE_WINDING)

            val countFill = canvas.save()
            // Shrinks the hole about the centre by strokeWidth on each side. With width 200 and
            // strokeWidth 4 the factor is 192/200 = 0.96, which leaves a 192-wide hole, so the
            // mask covers a 4 px band along each edge.
            canvas.scale(
                (width - strokeWidth * 2) / width,
                (height - strokeWidth * 2) / height,
                centerX,
                centerY
            )
            canvas.drawPath(fillPath, fillPaint)
            canvas.restoreToCount(countFill)

            val countStroke = canvas.save()
            // The outline is shrunk by only strokeWidth/4 per side. Width 200 and strokeWidth 4
            // give 198/200 = 0.99, a 198-wide outline that lies over the masked band and not over
            // the hole.
            canvas.scale(
                (width - strokeWidth / 2) / width,
                (height - strokeWidth / 2) / height,
                centerX,
                centerY
            )
            canvas.drawPath(path, borderPaint)
            canvas.restoreToCount(countStroke)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        /**
         * TRANSLUCENT because in mask mode the hole lets the content beneath show through.
         */
        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

        fun setSolidFill(solidFill: Boolean) {
            this.solidFill = solidFill
        }
    }

    init {
        LayoutInflater.from(context).inflate(LayoutRes.widget_preview_video_play_suite, this)
        videoSurface = findViewById(IdRes.preview_video_surface_view)
        videoSurface.setOnClickListener { view: View? -> this.onVideoClicked(view) }

        videoPlayBar = findViewById(IdRes.preview_video_play_bar)
        playLayout = findViewById(IdRes.preview_video_play_layout)
        // As a foreground, the drawable is drawn over playLayout's children. The black background
        // shows wherever those children leave the frame uncovered.
        playLayout.setForeground(roundCornerDrawable)
        playLayout.setBackgroundColor(Color.BLACK)

        leftGuideline = findViewById(IdRes.preview_video_widget_left)
        topGuideline = findViewById(IdRes.preview_video_widget_top)
        rightGuideline = findViewById(IdRes.preview_video_widget_right)
        bottomGuideline = findViewById(IdRes.preview_video_widget_bottom)

        surfaceLayout = findViewById(IdRes.preview_video_surface_layout)
        // Taps on surfaceLayout, not only on the TextureView, toggle the bar.
        surfaceLayout.setOnClickListener { view: View? -> this.onVideoClicked(view) }
    }

    // 监听点击屏幕视频
    fun onVideoClicked(view: View?) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so hiding it does not
        // shift other views.
        if (videoPlayBar.getVisibility() == VISIBLE) {
            FileLogger.debugWithTag(TAG, "onClickVideo: hide VideoPlayBar")
            videoPlayBar.setVisibility(INVISIBLE)
        } else {
            FileLogger.debugWithTag(TAG, "onClickVideo: show VideoPlayBar")
            videoPlayBar.setVisibility(VISIBLE)
        }
    }

    fun applyDimensionRatio(
        child: View,
        horizontal: Boolean,
        videoWidth: Int,
        videoHeight: Int
    ) {
        // Children without ConstraintLayout params are left unchanged. With horizontal false, 1920
        // and 1080 give "H,1920:1080", for which ConstraintLayout derives the height from the
        // width. With horizontal true the string starts with "W".
        val layoutParams = child.getLayoutParams()
        val constraintLayoutParams = if (layoutParams is ConstraintLayout.LayoutParams) layoutParams else null
        if (constraintLayoutParams == null) return

        constraintLayoutParams.dimensionRatio =
            "${if (horizontal) "W" else "H"},$videoWidth:$videoHeight"
        child.setLayoutParams(constraintLayoutParams)
    }

    // 调整播放器大小比例
    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        FileLogger.debugWithTag(TAG, "setVideoSize: videoWidth=$videoWidth, videoHeight=$videoHeight")
        // A 1920x1080 video gives a border of (1 - 1080/1920)/2 = 0.21875, so the top and bottom
        // guidelines sit at 0.21875 and 0.78125. A square video also takes this branch, with a
        // border of 0.
        if (videoWidth >= videoHeight) {
            // 视频的宽不小于高时，height按比例缩放，需要调整布局上下边界
            val border = (1.0f - (videoHeight.toFloat() / videoWidth)) / 2
            leftGuideline.setGuidelinePercent(0.0f)
            rightGuideline.setGuidelinePercent(1.0f)
            topGuideline.setGuidelinePercent(border)
            bottomGuideline.setGuidelinePercent(1.0f - border)
            applyDimensionRatio(videoSurface, false, videoWidth, videoHeight)
        } else {
            // 视频的高大于宽时，width按比例缩放，需要调整布局左右边界
            val border = (1.0f - (videoWidth.toFloat() / videoHeight)) / 2
            leftGuideline.setGuidelinePercent(border)
            rightGuideline.setGuidelinePercent(1.0f - border)
            topGuideline.setGuidelinePercent(0.0f)
            bottomGuideline.setGuidelinePercent(1.0f)
            applyDimensionRatio(videoSurface, true, videoWidth, videoHeight)
        }
        // From this point the drawable no longer hides the video and covers only its corners and
        // border.
        roundCornerDrawable.setSolidFill(false) // 之后只绘制圆角遮罩和边框
    }
}
