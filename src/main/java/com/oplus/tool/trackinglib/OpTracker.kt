/*
 * Splits one LogUtil record into TrackInfo counts grouped by directory, using PrivacyAllowList to
 * reduce paths to allowed category prefixes. classifyByDirPath first rewrites the target
 * directory, then picks one of three cases depending on whether dirPath is allowed, whether
 * mediaType is known and whether any file paths exist. toMaps flattens the result into string
 * maps. The allow list object is created lazily and shared by all calls on this tracker.
 */
package com.oplus.tool.trackinglib

import android.content.Context
import com.oplus.media.MediaFile
import java.util.HashMap

class OpTracker(context: Context) {
    /**
     * Lazy, so the allow list is not built or parsed until the first classification.
     */
    private val trackerPathConfig by lazy { PrivacyAllowList(context) }

    companion object

    // func1. 按dir分类，返回TrackInfo实例列表
    fun classifyByDirPath(info: LogUtil): Collection<TrackInfo> {
        // 1. dir转换为允许列表的一个二级路径（一级：分类）
        if (info.targetDirPath.isNotEmpty()) {
            // Writes the category path back into the caller's LogUtil, so the caller sees a
            // changed targetDirPath after this call; an empty target path is left alone.
            if (!trackerPathConfig.isAllowedDir(info.targetDirPath)) {
                //防止路径超过2级，防止出现image/wechat/dir这种路径,将其转换为image/wechat/
                val dirPath = trackerPathConfig.getCategoryPath(info.targetDirPath)
                info.targetDirPath = dirPath
            }
        }
        // Checked on the original dirPath; only targetDirPath was converted above.
        val dirPathValid = trackerPathConfig.isAllowedDir(info.dirPath)
        val mediaTypeValid = MediaType.MEDIA_TYPE_NONE != info.mediaType
        GLog.d(
            "OpTracker",
            "classifyByDirPath, dirPathValid=$dirPathValid, mediaTypeValid=$mediaTypeValid"
        )
        // 2. 如果dirPath和mediaType都有效，list中只有一个bean，直接返回；
        if (dirPathValid && mediaTypeValid) {
            // Both values are known, so one entry counts every file under the single media type; 3
            // file paths give addCount(type, 3).
            val bean = TrackInfo(
                info.eventId,
                info.eventType,
                info.source,
                info.dirPath,
                info.targetDirPath
            )
            val type = info.mediaType
            bean.addCount(type, info.filePaths.size)
            return mutableListOf(bean)
        }

        // 3. 如果filePaths为空，list中只添加一个bean；
        if (info.filePaths.isEmpty()) {
            // Reached only when a check failed and there are no files. Both directories are
            // reduced to category paths and the count added is 0.
            val bean = TrackInfo(
                info.eventId,
                info.eventType,
                info.source,
                trackerPathConfig.getCategoryPath(info.dirPath),
                trackerPathConfig.getCategoryPath(info.targetDirPath)
            )
            val type = info.mediaType
            bean.addCount(type, info.filePaths.size)
            return mutableListOf(bean)
        }

        // 4. 其他情况，按路径分别创建对象返回
        val items = HashMap<String, TrackInfo>()
        // Files are grouped by key: the allowed dirPath if valid, otherwise each file's own
        // category path. Two files resolving to "pictures/" share one TrackInfo.
        info.filePaths.forEach {
            val validDirPath = if (dirPathValid) {
                info.dirPath
            } else {
                trackerPathConfig.getCategoryPath(it)
            }
            val bean = items.computeIfAbsent(validDirPath) {
                TrackInfo(
                    info.eventId,
                    info.eventType,
                    info.source,
                    validDirPath,
                    info.targetDirPath
                )
            }
            // When the record's type is unknown, each file's type comes from its path and may
            // still be MEDIA_TYPE_NONE.
            val type = if (mediaTypeValid) {
                info.mediaType
            } else {
                getMediaType(it)
            }
            bean.addCount(type, 1)
        }
        // Values come from a HashMap, so their order is not defined.
        return items.values
    }

    /**
     * Produces one map per TrackInfo; since it calls classifyByDirPath, it also rewrites maker's
     * targetDirPath.
     */
    fun toMaps(maker: LogUtil): List<Map<String, String>> {
        val items = ArrayList<Map<String, String>>()
        classifyByDirPath(maker).forEach {
            items.add(it.toMap())
        }
        return items
    }

    // return MEDIA_TYPE_NONE if cannot determine mediaType
    fun getMediaType(path: String): MediaType {
        // Image is tested before audio and video; a path MediaFile cannot type yields
        // MEDIA_TYPE_NONE.
        val info = MediaFile.getFileType(path) ?: return MediaType.MEDIA_TYPE_NONE
        return when {
            MediaFile.isImageFileType(info.fileType) -> MediaType.MEDIA_TYPE_IMAGE

            MediaFile.isAudioFileType(info.fileType) -> MediaType.MEDIA_TYPE_AUDIO

            MediaFile.isVideoFileType(info.fileType) -> MediaType.MEDIA_TYPE_VIDEO

            else -> MediaType.MEDIA_TYPE_NONE
        }
    }
}
