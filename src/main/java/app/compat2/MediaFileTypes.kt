/*
 * Answers media-type questions through one API across backends. Each method first asks
 * FeatureCompat.isAosp(). If that is true it calls MediaTypeUtils; otherwise
 * ApiSelector.selectByLightOs picks between a MediaFile lambda and a MediaFileUtils lambda, and
 * the untyped result is cast back. No state is kept, so every call repeats the selection.
 */
package app.compat2

import com.velvatra.common.utils.MediaTypeUtils
import com.oplus.media.MediaFile
import media.compat.MediaFileUtils

abstract class MediaFileTypes {

    /**
     * Common result shape for file-type lookups, so callers never see either backend's own info
     * type; mimeType may be null.
     */
    data class MediaFileType(val fileType: Int, val mimeType: String?)

    companion object {
        /**
         * Uses the same three-way dispatch as the other checks; the cast to Boolean throws
         * ClassCastException if the chosen lambda yields anything else.
         */
        fun isDocFileType(fileType: Int): Boolean {
            return if (FeatureCompat.isAosp())
                MediaTypeUtils.isDocFileType(fileType)
            else
                ApiSelector.selectByLightOs(
                    { MediaFile.isDocFileType(fileType) },
                    { MediaFileUtils.isDoc(fileType) }
                ) as Boolean
        }

        fun isImageFileType(fileType: Int): Boolean {
            return if (FeatureCompat.isAosp())
                MediaTypeUtils.isImageFileType(fileType)
            else
                ApiSelector.selectByLightOs(
                    { MediaFile.isImageFileType(fileType) },
                    { MediaFileUtils.isImage(fileType) }
                ) as Boolean
        }

        fun isVideoFileType(fileType: Int): Boolean {
            return if (FeatureCompat.isAosp())
                MediaTypeUtils.isVideoFileType(fileType)
            else
                ApiSelector.selectByLightOs(
                    { MediaFile.isVideoFileType(fileType) },
                    { MediaFileUtils.isVideo(fileType) }
                ) as Boolean
        }

        /**
         * Returns null when the chosen backend finds no type info for the path; otherwise it
         * copies fileType and mimeType into MediaFileType. The nullable cast keeps that null
         * instead of failing.
         */
        fun getFileTypeInfo(filePath: String?): MediaFileType? {
            return if (FeatureCompat.isAosp()) {
                MediaTypeUtils.getFileTypeInfo(filePath)?.let {
                    MediaFileType(it.fileType, it.mimeType)
                }
            } else {
                ApiSelector.selectByLightOs(
                    {
                        MediaFile.getFileType(filePath)?.let {
                            MediaFileType(it.fileType, it.mimeType)
                        }
                    },
                    {
                        MediaFileUtils.getFileInfo(filePath)?.let {
                            MediaFileType(it.fileType, it.mimeType)
                        }
                    }
                ) as MediaFileType?
            }
        }

        /**
         * Unlike getFileTypeInfo, the result is cast to a non-null String, so a null from the
         * chosen lambda makes the cast fail with an exception.
         */
        fun getMimeTypeForFile(fileName: String?): String {
            return if (FeatureCompat.isAosp()) {
                MediaTypeUtils.getMimeTypeForFile(fileName)
            } else {
                ApiSelector.selectByLightOs(
                    { MediaFile.getMimeTypeForFile(fileName) },
                    { MediaFileUtils.getMimeType(fileName) }
                ) as String
            }
        }

        /**
         * Takes a MIME type rather than a file-type code, and passes it unchanged, null included,
         * to whichever backend is chosen.
         */
        fun isApkMimeType(mimeType: String?): Boolean {
            return if (FeatureCompat.isAosp()) {
                MediaTypeUtils.isApkMimeType(mimeType)
            } else {
                ApiSelector.selectByLightOs(
                    { MediaFile.isApkMimeType(mimeType) },
                    { MediaFileUtils.isApk(mimeType) }
                ) as Boolean
            }
        }

        fun isAudioFileType(fileType: Int): Boolean {
            return if (FeatureCompat.isAosp()) {
                MediaTypeUtils.isAudioFileType(fileType)
            } else {
                ApiSelector.selectByLightOs(
                    { MediaFile.isAudioFileType(fileType) },
                    { MediaFileUtils.isAudio(fileType) }
                ) as Boolean
            }
        }
    }
}
