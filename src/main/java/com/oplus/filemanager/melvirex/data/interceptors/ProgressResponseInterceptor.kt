package com.oplus.filemanager.melvirex.data.interceptors

import app.pelnoto.WorkStateHolder
import app.download2.DocumentDownloadListener
import download.DownloadResponseBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 下载使用拦截器： 传递 ResponseBody 中的数据改变进度
 * @param listener 监听文件下载进度的 Listener
 */
internal class ProgressResponseInterceptor(
    private val listener: DocumentDownloadListener,
    private val controller: WorkStateHolder
) : Interceptor {

    /**
     * Wraps the body so that reading it reports download progress through the listener; the
     * controller is passed to the wrapper too.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())

        // A response without a body is passed on unchanged.
        return if (originalResponse.body == null) { // 返回 body = null 的情况
            originalResponse.newBuilder().build()
        } else { // 在这里对 body 包装(包装与原始 body 以及回调进度的listener)
            originalResponse.newBuilder()
                .body(DownloadResponseBody(originalResponse.body!!, listener, controller)) // 在这里 返回自定义的 ResponseBody
                .build()
        }
    }
}
