package share

import android.net.Uri
import app.base.BaseFileBean
import com.oplus.interconnect.share.sdk.data.MimeType
import com.oplus.interconnect.share.sdk.data.SharedData
import com.oplus.interconnect.share.sdk.data.SharedRecord
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper

/**
 * Converts between the files of a tap-to-share and the share service's data: each file is one
 * record whose content is its path and whose uri is the content uri the receiver reads it from.
 */
object ShareDataFactory {
    /** Nothing was received. */
    private const val TYPE_NONE = 0

    /** One file was received. */
    private const val TYPE_SINGLE = 1

    /** Several files were received. */
    private const val TYPE_MULTIPLE = 2

    @JvmStatic
    fun createSharedData(source: Int, files: List<BaseFileBean>): SharedData {
        val records = files.map { file ->
            SharedRecord(
                type = mimeTypeOf(file.localType),
                content = file.path ?: "",
                uri = UriHelper.getFileUri(file, isFromShare = true)?.toString() ?: ""
            )
        }
        return SharedData(records.toMutableList(), mutableListOf(), source.toString(), false)
    }

    /**
     * The received files' paths, with TYPE_NONE, TYPE_SINGLE or TYPE_MULTIPLE by their count. A
     * record gives its content path, or the path of a file uri.
     */
    @JvmStatic
    fun parseSharedData(data: SharedData?): Pair<Int, List<String>?> {
        val paths = data?.getRecords()?.mapNotNull { record ->
            record.content?.takeIf { it.isNotEmpty() }
                ?: record.uri?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it).path }
        } ?: emptyList()
        val type = when (paths.size) {
            0 -> TYPE_NONE
            1 -> TYPE_SINGLE
            else -> TYPE_MULTIPLE
        }
        return Pair(type, paths)
    }

    private fun mimeTypeOf(localType: Int): MimeType = when {
        FileTypeHelper.isImageType(localType) -> MimeType.IMAGE
        FileTypeHelper.isVideoType(localType) -> MimeType.VIDEO
        FileTypeHelper.isAudioType(localType) -> MimeType.AUDIO
        else -> MimeType.FILE
    }
}
