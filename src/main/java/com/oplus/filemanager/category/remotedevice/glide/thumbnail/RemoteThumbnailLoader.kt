/*
 * Model loader that accepts every RemoteFileBean. For each request it pairs a cache key built from
 * the bean with a new RemoteThumbnailFetcher sized to the requested width and height.
 */
package com.oplus.filemanager.category.remotedevice.glide.thumbnail

import android.content.Context
import android.graphics.Bitmap
import app.base.RemoteFileBean
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.Options
import com.bumptech.glide.signature.ObjectKey

class RemoteThumbnailLoader(context: Context) :
    ModelLoader<RemoteFileBean, Bitmap> {
    val appContext = context

    override fun handles(model: RemoteFileBean): Boolean {
        return true
    }

    override fun buildLoadData(
        model: RemoteFileBean, width: Int, height: Int, options: Options
    ): ModelLoader.LoadData<Bitmap>? {
        // ObjectKey compares beans with equals and hashCode, so those decide cache hits.
        return ModelLoader.LoadData<Bitmap>(ObjectKey(model), RemoteThumbnailFetcher(appContext, model, width, height))
    }
}
