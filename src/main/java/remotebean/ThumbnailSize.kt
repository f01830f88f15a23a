package remotebean

/** The pixel size a thumbnail or preview is asked for. */
data class ThumbnailSize(val width: Int, val height: Int)
