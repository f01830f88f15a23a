/*
 * Glide bitmap transformation that center-crops the source to the target size, then repaints it
 * through a BitmapShader clipped to a rounded rectangle whose corners are chosen per instance,
 * with an optional stroke on top. Paths come from RoundedPathCache. equals, hashCode and
 * updateDiskCacheKey cover the same eight fields, so Glide treats instances with equal settings as
 * one transformation.
 */
package app.thumbnail3

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import java.security.MessageDigest
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

class RoundedBitmapTransformation(
    private var r: Float,
    private var topLeft: Boolean,
    private var topRight: Boolean,
    private var bottomRight: Boolean,
    private var bottomLeft: Boolean,
    private var border: Boolean,
    private var strokeWidth: Float = 0f,
    private var strokeColor: Int = 0,
) : BitmapTransformation() {

    /**
     * The class name is prefixed to the disk cache key, so it differs from that of another
     * transformation with the same field text.
     */
    private val ID = RoundedBitmapTransformation::class.java.name

    private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return roundBitmap(pool, source)
    }

    private fun roundBitmap(pool: BitmapPool, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }

        val width = bitmap.width
        val height = bitmap.height

        // Glide's pool.get returns only transparent pixels, so the area outside the rounded path
        // stays transparent.
        var result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(result)
        val paint = Paint()
        // A CLAMP shader at the origin maps each canvas pixel to the same bitmap pixel, since
        // result and source share one size.
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        drawRoundedImage(canvas, bitmap, paint)

        // strokeWidth defaults to 0, so the stroke is drawn only when a caller passes a positive
        // width.
        if (strokeWidth > 0) {
            val paintStroke = Paint()
            paintStroke.isAntiAlias = true
            paintStroke.color = strokeColor
            paintStroke.strokeWidth = strokeWidth
            paintStroke.style = Paint.Style.STROKE
            // Passing half the width insets the path so the whole line stays inside: width 4
            // insets 2, and the line then covers 0 to 4 from each edge.
            drawStroke(canvas, bitmap, paintStroke.strokeWidth / 2, paintStroke)
        }
        return result
    }

    private fun drawRoundedImage(canvas: Canvas, bitmap: Bitmap, paint: Paint) {
        val count = canvas.save()
        val right: Float = bitmap.width.toFloat()
        val bottom: Float = bitmap.height.toFloat()
        // The fields are used by position: topLeft acts as the RTL flag, and the next four act as
        // top-left, top-right, bottom-left and bottom-right in LTR. With the flag set, left and
        // right swap, so the value given for top-left rounds top-right.
        val path = RoundedPathCache.roundedRectPath(
            0f,
            0f,
            right,
            bottom,
            cornerRadius = r,
            topLeft = if (topLeft) bottomRight else topRight,
            topRight = if (topLeft) topRight else bottomRight,
            bottomLeft = if (topLeft) border else bottomLeft,
            bottomRight = if (topLeft) bottomLeft else border,
        )
        canvas.drawPath(path, paint)
        canvas.restoreToCount(count)
    }

    private fun drawStroke(canvas: Canvas, bitmap: Bitmap, strokeWidth: Float, paint: Paint) {
        val count = canvas.save()
        // The stroke outline rounds all four corners, whatever the flags are.
        val path = RoundedPathCache.roundedRectPath(
            strokeWidth,
            strokeWidth,
            bitmap.width - strokeWidth,
            bitmap.height - strokeWidth,
            cornerRadius = r,
            topLeft = true,
            topRight = true,
            bottomLeft = true,
            bottomRight = true,
        )
        canvas.drawPath(path, paint)
        canvas.restoreToCount(count)
    }

    /**
     * Compares r, the five flags and the stroke, the same fields hashCode combines, so equal instances hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        var isEquals = false
        if (other is RoundedBitmapTransformation) {
            isEquals = false
            if (r == other.r && topLeft == other.topLeft && topRight == other.topRight && bottomRight == other.bottomRight && bottomLeft == other.bottomLeft && border == other.border && strokeWidth == other.strokeWidth && strokeColor == other.strokeColor) {
                isEquals = true
            }
        }
        return isEquals
    }

    override fun hashCode(): Int = (((((
        (r.hashCode() * 31 + topLeft.hashCode()) * 31 +
            topRight.hashCode()) * 31 +
            bottomRight.hashCode()) * 31 +
            bottomLeft.hashCode()) * 31 +
            border.hashCode()) * 31 +
            strokeWidth.hashCode()) * 31 +
            strokeColor

    /**
     * Writes the ID bytes, then the fields as text; for example r 12 with only topRight set and no
     * stroke gives 12.0,false,true,false,false,false,0.0,0.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update("$r,$topLeft,$topRight,$bottomRight,$bottomLeft,$border,$strokeWidth,$strokeColor".toByteArray(Charsets.UTF_8))
    }
}
