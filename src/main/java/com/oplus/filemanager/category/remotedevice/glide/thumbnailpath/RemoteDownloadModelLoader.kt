/*
 * Glide model loader that turns each DownloadRemoteFileBean into a load at the requested size,
 * backed by a RemoteDownloadFetcher.
 */
package com.oplus.filemanager.category.remotedevice.glide.thumbnailpath

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.Options

class RemoteDownloadModelLoader (val context: Context)
    : ModelLoader<DownloadRemoteFileBean, Bitmap> {
    /**
     * Accepts every bean; no model is filtered out.
     */
    override fun handles(model: DownloadRemoteFileBean): Boolean {
        return true
    }

    override fun buildLoadData(
        model: DownloadRemoteFileBean,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap>? {
        // The bean itself is the cache key, so cache hits depend on its equals and hashCode. The
        // fetcher receives the width and height that Glide resolved.
        return ModelLoader.LoadData(ObjectKey(model),RemoteDownloadFetcher(context,model,width,height))
    }



}
