/*
 * Renders drawables into bitmaps, rescales them, and writes bitmaps or raw streams to files.
 * scaleDrawable rasterizes through drawableToBitmap and then resizes; loadScaledDrawable first
 * resolves a resource id, returning null when none is found. Both save methods create the file and
 * its parents before writing. They log failures through FileLogger instead of throwing.
 */
package com.velvatra.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.velvatra.common.fileutils.JavaFileHelper
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object BitmapUtils {

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // intrinsicWidth and intrinsicHeight are -1 for drawables without a natural size. Clamping
        // to 1 keeps createBitmap from receiving a zero or negative size.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)

        // Drawables that are not fully opaque need an alpha channel (ARGB_8888, 4 bytes per
        // pixel). Opaque ones use RGB_565 at 2 bytes per pixel.
        val bitmap =
            Bitmap.createBitmap(
                width,
                height,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )

        val minCoverage = Canvas(bitmap)
        // Replaces the drawable's current bounds so it draws over the whole bitmap.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(minCoverage)
        return bitmap
    }

    @JvmStatic
    fun loadScaledDrawable(context: Context, iconId: Int, width: Int, height: Int): Drawable? {
        val drawable: Drawable? = ContextCompat.getDrawable(context, iconId)
        drawable ?: let {
            return null
        }
        return scaleDrawable(context, drawable, width, height)
    }

    @JvmStatic
    fun scaleDrawable(context: Context, drawable: Drawable, width: Int, height: Int): Drawable {
        val oldBitmap = drawableToBitmap(drawable)
        // filter = false selects nearest-neighbour sampling when resizing.
        val newBitmap = Bitmap.createScaledBitmap(oldBitmap, width, height, false)
        return BitmapDrawable(context.resources, newBitmap)
    }

    /**
     * Writes the bitmap as PNG; the quality value 100 has no effect for this lossless format.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String) {
        val start = System.currentTimeMillis()
        val file = File(path)
        JavaFileHelper.createFileWithParents(file)
        runCatching {
            FileOutputStream(path).use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.flush()
                "BitmapUtils".debug("save $path cost ${System.currentTimeMillis() - start} ms")
            }
        }.onFailure {
            FileLogger.errorWithTagAndThrowable("BitmapUtils", "save error", it)
        }
    }

    /**
     * Copies input to the file in 8 KB chunks until read returns -1. Only the output stream is
     * closed here; input is left open.
     */
    @JvmStatic
    fun saveStream(input: InputStream, path: String) {
        val start = System.currentTimeMillis()
        val file = File(path)
        JavaFileHelper.createFileWithParents(file)
        runCatching {
            val buffer = ByteArray(8 * 1024)
            FileOutputStream(path).use {
                var bytes = input.read(buffer)
                while (bytes >= 0) {
                    it.write(buffer, 0, bytes)
                    bytes = input.read(buffer)
                }
                it.flush()
                "BitmapUtils".debug("save $path cost ${System.currentTimeMillis() - start} ms")
            }
        }.onFailure {
            FileLogger.errorWithTagAndThrowable("BitmapUtils", "save error", it)
        }
    }
}
