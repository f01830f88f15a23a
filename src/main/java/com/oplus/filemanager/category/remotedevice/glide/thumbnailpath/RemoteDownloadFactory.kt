/*
 * Glide factory that tells Glide how to turn a DownloadRemoteFileBean model into a Bitmap: each
 * build call returns a new RemoteDownloadModelLoader that holds the application context.
 */
package com.oplus.filemanager.category.remotedevice.glide.thumbnailpath

import android.content.Context
import androidx.annotation.Keep
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import android.graphics.Bitmap

@Keep
class RemoteDownloadFactory(context: Context) : ModelLoaderFactory<DownloadRemoteFileBean, Bitmap> {
    /**
     * Keeps the application context rather than the one passed in, so the loaders it builds do not
     * hold on to an activity.
     */
    private val appContext = context.applicationContext

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<DownloadRemoteFileBean, Bitmap> {
        return RemoteDownloadModelLoader(appContext)
    }

    /**
     * Nothing to release here, because the factory owns only the context.
     */
    override fun teardown() {

    }

}
