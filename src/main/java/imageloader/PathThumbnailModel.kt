package imageloader

/** Glide model of a DRM-protected file (local type 1610612736), loaded from its path. */
data class PathThumbnailModel(val path: String)
