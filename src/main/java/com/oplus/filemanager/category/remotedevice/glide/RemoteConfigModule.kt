/*
 * Registers Glide loaders that turn two remote-file bean types into Bitmaps, each through its own
 * factory built with the given context. Because append is used, these loaders are tried after any
 * already registered for the same model and resource types. @Keep stops shrinking from removing or
 * renaming the module class.
 */
package com.oplus.filemanager.category.remotedevice.glide

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import com.oplus.filemanager.category.remotedevice.glide.thumbnail.RemoteThumbnailFactory
import com.oplus.filemanager.category.remotedevice.glide.thumbnailpath.RemoteDownloadFactory
import com.bumptech.glide.module.LibraryGlideModule
import app.base.RemoteFileBean

@Keep
class RemoteConfigModule : LibraryGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        registry.append(RemoteFileBean::class.java, Bitmap::class.java, RemoteThumbnailFactory(context))
        registry.append(DownloadRemoteFileBean::class.java, Bitmap::class.java, RemoteDownloadFactory(context))
    }
}
