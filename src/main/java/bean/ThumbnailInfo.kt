package bean

/** One thumbnail from the remote computer: the Base64 image, the file it belongs to and its result code. */
data class ThumbnailInfo(val base64: String?, val remoteFilePath: String?, val resultCode: Int)
