package share

import com.oplus.interconnect.share.sdk.data.CardOptions

/**
 * Builds the share card from its UI parameters: the title and, as the description, the file count
 * and total size.
 */
object ShareCardOptionsFactory {
    @JvmStatic
    fun createCardOptions(uiParams: ShareCardUIParams): CardOptions =
        CardOptions(
            title = uiParams.title,
            description = "${uiParams.fileCount}/${uiParams.totalSize}",
            extraData = mapOf("file_count" to uiParams.fileCount.toString(), "total_size" to uiParams.totalSize.toString())
        )
}
