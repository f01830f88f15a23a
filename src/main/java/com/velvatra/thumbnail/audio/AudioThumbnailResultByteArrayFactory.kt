package com.velvatra.thumbnail.audio

import app.thumbnail.fetch.AudioCoverModelLoader
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.File

/** Loads the embedded cover of an audio File, as for an [AudioThumbnailNew] of the same file. */
class AudioThumbnailResultByteArrayFactory : ModelLoaderFactory<File, AudioThumbnailResultByteArray> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<File, AudioThumbnailResultByteArray> =
        object : ModelLoader<File, AudioThumbnailResultByteArray> {
            private val coverLoader = AudioCoverModelLoader()

            override fun handles(model: File): Boolean = true

            override fun buildLoadData(model: File, width: Int, height: Int, options: Options) =
                coverLoader.buildLoadData(AudioThumbnailNew(model.absolutePath, model.lastModified(), model.length()), width, height, options)
        }

    override fun teardown() {
        // nothing shared to release
    }
}
