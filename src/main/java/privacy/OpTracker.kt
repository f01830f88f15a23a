/*
 * Turns one TrackerRequest into one or more OpTrackerItem records and flattens them into string
 * maps. The target directory is normalised first and written back into the request. After that,
 * the source directory and the media type choose one of three shapes: a single item with the
 * request's own counts, a single item with both directories resolved, or one item per resolved
 * directory with per-file media counts. The resolver is created lazily, so the allow list loads on
 * the first classification.
 */
package privacy

import android.content.Context
import com.oplus.tool.trackinglib.GLog
import com.oplus.tool.trackinglib.MediaType
import app.compat2.MediaFileTypes

class OpTracker(context: Context) {
    val resolver: DirPathResolver by lazy { DirPathResolver(context) }

    fun classify(request: TrackerRequest): Collection<OpTrackerItem> {
        var validDirPath = request.tgtDirPath
        // An empty target is left as it is; only a target that is not listed is replaced by its
        // resolved form.
        if (validDirPath.isNotEmpty() && !resolver.isAllowed(validDirPath)) {
            validDirPath = resolver.resolveDirPath(validDirPath)
        }
        // This changes the caller's request, so classifying the same request again sees the
        // already resolved target.
        request.tgtDirPath = validDirPath
        val dirPathValid = resolver.isAllowed(request.dirPath)
        val mediaTypeValid = request.mediaType != MediaType.MEDIA_TYPE_NONE
        GLog.b(
            TAG,
            "classifyByDirPath, dirPathValid=" + dirPathValid + ", mediaTypeValid=" + mediaTypeValid
        )
        // The directory is listed and the media type is known, so every file is counted under that
        // one type.
        if (dirPathValid && mediaTypeValid) {
            val item =
                OpTrackerItem(request.opType, request.opTime, request.opPath, request.dirPath, request.tgtDirPath)
            item.increaseCount(request.mediaType, request.filePaths.size)
            return listOf(item)
        } else if (request.filePaths.isEmpty()) {
            val item =
                OpTrackerItem(
                    request.opType, request.opTime, request.opPath,
                    resolver.resolveDirPath(request.dirPath),
                    resolver.resolveDirPath(request.tgtDirPath)
                )
            item.increaseCount(request.mediaType, request.filePaths.size)
            return listOf(item)
        } else {
            // Items are keyed by directory, so files that share a resolved directory add to one
            // item. The order of the returned values follows the hash map, not the file list.
            val itemArr = hashMapOf<String, OpTrackerItem>()
            for (path in request.filePaths) {
                // The directory is listed but the request's media type is NONE, so each file's
                // type is looked up separately.
                if (dirPathValid) {
                    val item = itemArr.computeIfAbsent(request.dirPath) {
                        OpTrackerItem(
                            request.opType,
                            request.opTime,
                            request.opPath,
                            request.dirPath,
                            request.tgtDirPath
                        )
                    }
                    item.increaseCount(getMediaType(path), 1)
                } else {
                    // Each file is grouped under its own resolved parent. With DCIM/ and Music/
                    // listed, two files in DCIM/Cam/ and one in Music/ give two items.
                    val validPath = resolver.resolveDirPath(path)
                    val item = itemArr.computeIfAbsent(validPath) {
                        OpTrackerItem(
                            request.opType,
                            request.opTime,
                            request.opPath,
                            validPath,
                            request.tgtDirPath
                        )
                    }
                    // A known media type on the request overrides the lookup for each file.
                    item.increaseCount(if (mediaTypeValid) request.mediaType else getMediaType(path), 1)
                }
            }
            return itemArr.values
        }
    }

    fun collectItemMaps(maker: TrackerRequest): List<HashMap<String, String>> {
        val collection: MutableList<OpTrackerItem> = classify(maker).toMutableList()
        val listItemMaps = mutableListOf<HashMap<String, String>>()
        for (item in collection) {
            listItemMaps.add(item.toMap())
        }
        return listItemMaps
    }

    /**
     * A file with no type info, or one that is not image, audio or video, maps to MEDIA_TYPE_NONE
     * and so raises only allCount.
     */
    private fun getMediaType(filePath: String): MediaType {
        val info = MediaFileTypes.getFileTypeInfo(filePath)
        return when {
            info == null -> {
                MediaType.MEDIA_TYPE_NONE
            }

            MediaFileTypes.isImageFileType(info.fileType) -> {
                MediaType.MEDIA_TYPE_IMAGE
            }

            MediaFileTypes.isAudioFileType(info.fileType) -> {
                MediaType.MEDIA_TYPE_AUDIO
            }

            MediaFileTypes.isVideoFileType(info.fileType) -> {
                MediaType.MEDIA_TYPE_VIDEO
            }

            else -> {
                MediaType.MEDIA_TYPE_NONE
            }
        }
    }

    private companion object {
        const val TAG: String = "OpTracker"
    }
}
