/*
 * Callable that fetches the shared document loader through the fetcher's context; it may return
 * null.
 */
package com.velvatra.thumbnail.doc

import com.velvatra.thumbnail.DocThumbnailFetcher

//获取文档缩略图加载实例。
internal class GetInstanceAction(private val context: DocThumbnailFetcher) : Function0<IDocThumbnailLoader?> {
    override fun invoke(): IDocThumbnailLoader? = DocThumbnailLoaderFactory.getInstance(
        context.context
    )
}
