package com.ixtavio.overseas.ad.api.delegate

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

/** Loads an ad picture into a view (the host may hand in its own loader). */
interface IImageDelegate {
    fun loadImageIntoView(context: Context, url: String?, imageView: ImageView, placeholder: Drawable?, errorDrawable: Drawable?)
}
