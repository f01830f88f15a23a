/*
 * Glide model loader that accepts every AppIconThumbnail and pairs it with a new
 * AppIconDataFetcher. The load is keyed by ObjectKey(model), so cache identity follows the model's
 * equals and hashCode.
 */
package app.thumbnail.fetch

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.velvatra.thumbnail.appicon.AppIconThumbnail

/**
 * Glide model loader for [AppIconThumbnail].
 */
internal class AppIconModelLoader : ModelLoader<AppIconThumbnail, Bitmap> {

    override fun handles(model: AppIconThumbnail): Boolean = true

    /**
     * The requested width and height are ignored, and the icon is always produced at its intrinsic
     * size.
     */
    override fun buildLoadData(
        model: AppIconThumbnail,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap>? = ModelLoader.LoadData(ObjectKey(model), AppIconDataFetcher(model))
}
