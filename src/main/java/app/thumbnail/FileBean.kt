package app.thumbnail

import android.util.Size

/** Writes a thumbnail of the file at originPath to thumbnailPath; true when it was written. */
abstract class FileBean {
    abstract fun saveThumbnail(originPath: String, thumbnailPath: String, thumbnailSize: Size): Boolean
}
