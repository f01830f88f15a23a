/*
 * Glide model-loader factory that pairs AudioThumbnailNew models with AudioCoverModelLoader, whose
 * output is AudioThumbnailResultByteArray data.
 */
package com.velvatra.thumbnail.audio

import app.thumbnail.fetch.AudioCoverModelLoader

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

import androidx.annotation.Keep

@Keep
class AudioThumbnailLoaderFactory: ModelLoaderFactory<AudioThumbnailNew, AudioThumbnailResultByteArray> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AudioThumbnailNew, AudioThumbnailResultByteArray> {
       // Each build returns a fresh loader and ignores multiFactory; teardown has nothing to
       // release because no state is held.
       return AudioCoverModelLoader()
    }

    override fun teardown() {
        //no op
    }
}
