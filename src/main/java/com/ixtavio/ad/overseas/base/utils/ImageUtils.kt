package com.ixtavio.ad.overseas.base.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ImageUtils {
    /** Decodes the image file at [path]; null when it is missing or not an image. */
    @JvmStatic
    fun decodeBitmap(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        return try {
            BitmapFactory.decodeFile(path)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun isBitmapSizeValid(bitmap: Bitmap?, minWidth: Int, minHeight: Int): Boolean {
        return bitmap != null && bitmap.width >= minWidth && bitmap.height >= minHeight
    }
}
