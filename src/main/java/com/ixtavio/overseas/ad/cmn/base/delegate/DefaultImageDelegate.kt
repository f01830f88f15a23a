package com.ixtavio.overseas.ad.cmn.base.delegate

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ixtavio.overseas.ad.api.delegate.IImageDelegate

/** Loads ad pictures with Glide. */
class DefaultImageDelegate(context: Context) : IImageDelegate {
    private val appContext = context.applicationContext ?: context

    override fun loadImageIntoView(context: Context, url: String?, imageView: ImageView, placeholder: Drawable?, errorDrawable: Drawable?) {
        Glide.with(appContext).load(url).placeholder(placeholder).error(errorDrawable).into(imageView)
    }
}
