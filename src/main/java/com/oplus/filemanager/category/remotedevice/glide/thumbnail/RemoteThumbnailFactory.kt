/*
 * Lets Glide load a Bitmap from a RemoteFileBean model. Each build call returns a new
 * RemoteThumbnailLoader that holds the application context, and teardown frees nothing.
 */
package com.oplus.filemanager.category.remotedevice.glide.thumbnail

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.Keep
import app.base.RemoteFileBean
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

/**
 * For external use: Provide remote thumbnail access interface
 */
@Keep
class RemoteThumbnailFactory(context: Context) :
    ModelLoaderFactory<RemoteFileBean, Bitmap> {

    /**
     * Only the application context is kept, so the factory does not hold on to the context it was
     * given.
     */
    private val appContext = context.applicationContext

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<RemoteFileBean, Bitmap> {
        return RemoteThumbnailLoader(appContext)
    }

    override fun teardown() {
        // Nothing to do.
    }

}
