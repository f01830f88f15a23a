/*
 * A Glide bitmap transformation that fits the source into the requested size, clips it to a
 * rounded rectangle and draws a stroked border over it. transform produces the fitted bitmap and a
 * shader paint, and drawBorder paints the image and border layers onto a pooled ARGB_8888 bitmap.
 * equals, hashCode and updateDiskCacheKey all use the same three values, so Glide's memory and
 * disk caches agree on when two instances are interchangeable.
 */
package filepreview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import app.thumbnail3.RoundedPathCache
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import preview2.ColorRes
import preview2.DimenRes
import java.security.MessageDigest

/**
 * 带边框的圆角裁剪变换。
 *
 * 圆角半径与边框笔刷通过构造参数传入。
 */
class RoundedBorderTransformation(
    private val radius: Float,
    private val borderPaint: Paint
) : BitmapTransformation() {

    /**
     * 便利构造：从 Context 解析资源 ID。
     */
    constructor(
        context: Context,
        radiusRes: Int = DimenRes.preview_image_round_radius,
        strokeWidthRes: Int = DimenRes.preview_image_stroke_width,
        borderColorRes: Int = ColorRes.preview_image_border_color
    ) : this(
        radius = context.resources.getDimension(radiusRes),
        borderPaint = Paint().apply {
            style = Paint.Style.STROKE
            // Radius and stroke width are read as float pixels from dimension resources, so they
            // vary with screen density.
            strokeWidth = context.resources.getDimension(strokeWidthRes)
            color = context.getColor(borderColorRes)
            isAntiAlias = true
        }
    )
    private val transformId = javaClass.name
    private val transformIdBytes: ByteArray = transformId.toByteArray(Charsets.UTF_8)

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        // If fitting fails, the transform returns null instead of drawing.
        val resized = TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight)
            ?: return null

        // The output matches the fitted size, not outWidth and outHeight, since fitCenter keeps
        // the aspect ratio.
        val output = pool.get(resized.width, resized.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint().apply {
            shader = BitmapShader(resized, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }

        drawBorder(
            canvas,
            resized.width.toFloat(),
            resized.height.toFloat(),
            paint
        )

        return output
    }

    /**
     * 绘制两层：先绘制图片，再在其上绘制边框。
     */
    private fun drawBorder(canvas: Canvas, width: Float, height: Float, paint: Paint) {
        val strokeWidth = borderPaint.strokeWidth
        val centerX = width / 2f
        val centerY = height / 2f

        val path = buildRoundedPath(0f, 0f, width, height)

        // 第一层：图片，以中心为基准按两倍描边宽度缩小
        val outerSave = canvas.save()
        // Example: width 200 and stroke 2 give a scale of 196/200, so the image spans 2 to 198 and
        // leaves room under the border.
        canvas.scale((width - strokeWidth * 2f) / width, (height - strokeWidth * 2f) / height, centerX, centerY)
        canvas.drawPath(path, paint)
        canvas.restoreToCount(outerSave)

        // 第二层：边框描边，以中心为基准按半个描边宽度缩小
        val borderSave = canvas.save()
        // With the same numbers the path scales by 199/200 to span 0.5 to 199.5; the stroke is
        // centered on that line, and the scale also shrinks the radius and stroke slightly.
        canvas.scale((width - strokeWidth / 2f) / width, (height - strokeWidth / 2f) / height, centerX, centerY)
        canvas.drawPath(path, borderPaint)
        canvas.restoreToCount(borderSave)
    }

    /**
     * 四角等半径的圆角矩形路径。
     */
    private fun buildRoundedPath(left: Float, top: Float, right: Float, bottom: Float): Path =
        RoundedPathCache.roundedRectPath(left, top, right, bottom, radius,
            true, true, true, true)

    override fun equals(other: Any?): Boolean {
        // Style and anti-aliasing of the border paint are not compared; only radius, stroke width
        // and color are.
        if (other !is RoundedBorderTransformation) return false
        return radius == other.radius
                && borderPaint.strokeWidth == other.borderPaint.strokeWidth
                && borderPaint.color == other.borderPaint.color
    }

    override fun hashCode(): Int {
        var result = radius.hashCode()
        result = 31 * result + borderPaint.strokeWidth.hashCode()
        result = 31 * result + borderPaint.color.hashCode()
        return result
    }

    /**
     * The disk key holds the class name and the radius and border settings that equals compares.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(transformIdBytes)
        messageDigest.update("$radius,${borderPaint.strokeWidth},${borderPaint.color}".toByteArray(Charsets.UTF_8))
    }
}
