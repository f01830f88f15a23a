/*
 * Builds a Handler on the loader's thread whose messages go to the loader as callback.
 */
package com.velvatra.thumbnail

import android.os.Handler

/**
 * 在loader线程上创建Handler，回调交给loader
 */
internal class ThumbnailHandlerProvider(private val loader: DocThumbnailLoader) : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler(loader.handlerThread.looper, loader)
    }
}
