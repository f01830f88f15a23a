/*
 * Image view that, when cropping is enabled, draws its drawable as a circle. It renders the
 * drawable at the view's size, trims a 2dp border, scales the rest back up and masks it to a
 * centered circle. The result is cached and rebuilt only when the drawable instance changes. While
 * cropping is off, it draws like a plain ImageView.
 */
package com.oplus.filemanager.main.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.velvatra.common.utils.DensityUtil

class CropImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
    }
    private var enableCropping: Boolean = false
    /**
     * Compared by reference in onDraw. A change of view size alone does not rebuild the cached
     * bitmap.
     */
    private var lastDrawable: Drawable? = null
    private var croppedBitmap: Bitmap? = null
    private val cropInset = 2

    private fun cropDrawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        val insetX: Int = DensityUtil.dpToPx(context, cropInset)
        val insetY: Int = DensityUtil.dpToPx(context, cropInset)
        // If 2dp converts to 6px, a 100×100 view keeps the central 88×88 pixels, which are scaled
        // back to 100×100 and so slightly enlarged.
        val croppedBitmap = Bitmap.createBitmap(bitmap, insetX, insetY, width - insetX * 2, height - insetY * 2)
        return Bitmap.createScaledBitmap(croppedBitmap, width, height, true)
    }

    fun toCircleBitmap(bitmap: Bitmap): Bitmap {
        // The radius is half the shorter side, so a non-square bitmap leaves transparent bands
        // beside the circle as well as corners.
        val size = minOf(bitmap.width, bitmap.height)

        val circleBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(circleBitmap)
        val paint = Paint().apply {
            isAntiAlias = true
            shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        canvas.drawCircle(bitmap.width / 2f, bitmap.height / 2f, size / 2f, paint)
        return circleBitmap
    }

    override fun onDraw(canvas: Canvas) {
        if (!enableCropping) {
            super.onDraw(canvas)
            return
        }

        val currentDrawable = drawable
        if (lastDrawable != currentDrawable) {
            // This needs a non-null drawable and a laid-out view with positive width and height,
            // since the bitmaps are created at the view's size.
            croppedBitmap = toCircleBitmap(cropDrawableToBitmap(currentDrawable))
            lastDrawable = currentDrawable
        }

        croppedBitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
    }

    /**
     * No redraw is requested here, so the change shows on the next draw.
     */
    fun setEnableCropping(enable: Boolean) {
        enableCropping = enable
    }
}
