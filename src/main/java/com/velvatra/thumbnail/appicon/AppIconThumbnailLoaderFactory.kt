/*
 * Glide model-loader factory that hands out an AppIconModelLoader turning AppIconThumbnail models
 * into Bitmap data.
 */
package com.velvatra.thumbnail.appicon

import app.thumbnail.fetch.AppIconModelLoader

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

import androidx.annotation.Keep
import android.graphics.Bitmap

@Keep
class AppIconThumbnailLoaderFactory : ModelLoaderFactory<AppIconThumbnail, Bitmap> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AppIconThumbnail, Bitmap> {
        // Each call builds a new loader, and multiFactory is not used.
        return AppIconModelLoader()
    }

    override fun teardown() {
    }
}
