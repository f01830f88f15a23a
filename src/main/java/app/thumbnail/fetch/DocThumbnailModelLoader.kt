/*
 * Glide model loader for DocThumbnail that accepts every model and builds a new
 * DocThumbnailFetcher for each load, keyed by ObjectKey(model).
 */
package app.thumbnail.fetch

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.velvatra.thumbnail.DocThumbnailFetcher
import com.velvatra.thumbnail.doc.DocThumbnail

/**
 * Glide [ModelLoader] for [DocThumbnail].
 *
 * Routes [DocThumbnail] model objects to [DocThumbnailFetcher].
 */
internal class DocThumbnailModelLoader(
    private val context: Context
) : ModelLoader<DocThumbnail, Bitmap> {

    override fun handles(model: DocThumbnail): Boolean = true

    override fun buildLoadData(
        model: DocThumbnail,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap>? {
        // Unlike the app icon and audio loaders, this loader forwards the requested width and
        // height to the fetcher, together with the Context supplied at construction.
        return ModelLoader.LoadData(
            ObjectKey(model),
            DocThumbnailFetcher(context, model, width, height)
        )
    }
}
