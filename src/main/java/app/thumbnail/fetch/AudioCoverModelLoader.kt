/*
 * Glide model loader that accepts every AudioThumbnailNew and builds load data with a new
 * AudioCoverDataFetcher. The data is keyed by ObjectKey(model), so cache hits depend on the
 * model's equals and hashCode.
 */
package app.thumbnail.fetch

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.velvatra.thumbnail.audio.AudioThumbnailNew
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArray

/**
 * Glide model loader for [AudioThumbnailNew].
 */
internal class AudioCoverModelLoader : ModelLoader<AudioThumbnailNew, AudioThumbnailResultByteArray> {

    override fun handles(model: AudioThumbnailNew): Boolean = true

    /**
     * Width and height are not passed to the fetcher, so the same cover bytes serve every
     * requested size.
     */
    override fun buildLoadData(
        model: AudioThumbnailNew,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<AudioThumbnailResultByteArray>? =
        ModelLoader.LoadData(ObjectKey(model), AudioCoverDataFetcher(model))
}
