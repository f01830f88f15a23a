/*
 * Each call creates and starts a new HandlerThread, so its looper is ready for Handlers.
 */
package com.velvatra.thumbnail

import android.os.HandlerThread

/**
 * 创建并启动缩略图加载线程
 */
object ThumbnailThreadProvider : Function0<HandlerThread> {
    override fun invoke(): HandlerThread {
        return HandlerThread("YoZoDocThumbnailLoader").apply {
            this@apply.start()
        }
    }

}
