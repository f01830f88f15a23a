package com.velvatra.thumbnail.doc

/** Renders document thumbnails through an office app's service. */
interface IDocThumbnailLoader {
    val shallSampleBitmap: Boolean

    fun isSupported(): Boolean

    fun loadThumbnail(thumbnail: DocThumbnail?, width: Int, height: Int, snapshotCallback: IDocThumbnailCallback)

    fun cancel(thumbModel: DocThumbnail)

    fun release()
}
