package com.velvatra.thumbnail

import android.graphics.Bitmap
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import java.io.File

/**
 * Writes thumbnails that fetchers hand over as Bitmap data (documents, app icons) to Glide's disk
 * cache as PNG, so a later load reads them from the cache instead of rendering again.
 */
class SourceBitmapEncoder : Encoder<Bitmap> {
    override fun encode(data: Bitmap, file: File, options: Options): Boolean =
        runCatching { file.outputStream().use { data.compress(Bitmap.CompressFormat.PNG, 100, it) } }
            .getOrDefault(false)
}
