package com.ixtavio.acs.base.ad.api.utils

import android.graphics.Bitmap

object Utils {
    /**
     * The centre part of [bitmap] with the aspect of [targetHeight] x [targetWidth], scaled down to
     * fit it; [recycle] frees the source.
     */
    @JvmStatic
    fun cropBitmap(bitmap: Bitmap, targetHeight: Int, targetWidth: Int, recycle: Boolean): Bitmap {
        if (targetWidth <= 0 || targetHeight <= 0) return bitmap
        val scale = maxOf(targetWidth.toFloat() / bitmap.width, targetHeight.toFloat() / bitmap.height)
        val cropWidth = minOf(bitmap.width, (targetWidth / scale).toInt().coerceAtLeast(1))
        val cropHeight = minOf(bitmap.height, (targetHeight / scale).toInt().coerceAtLeast(1))
        val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - cropWidth) / 2, (bitmap.height - cropHeight) / 2, cropWidth, cropHeight)
        val result = Bitmap.createScaledBitmap(cropped, minOf(targetWidth, cropWidth), minOf(targetHeight, cropHeight), true)
        if (recycle && result !== bitmap) bitmap.recycle()
        return result
    }
}
