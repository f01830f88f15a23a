/*
 * Implements DownloadTransferManager without keeping any state of its own. Creation methods build
 * DownloadingCard, DownloadCompleteCard or DownloadFailCard from file paths. Opening, updating,
 * clearing and support checks are forwarded to FluidCloudHelper. release clears the
 * NewFilesRpkCardProvider cache, and getTransferInfo reads the clicked file from
 * RecentFilesCardWidgetProvider.
 */
package card

import android.content.Context
import api.ExportedApi
import app.base.BaseFileBean
import app.transfer2.DownloadTransferManager
import com.oplus.filemanager.cardwidget.download.DownloadCompleteCard
import com.oplus.filemanager.cardwidget.download.DownloadFailCard
import com.oplus.filemanager.cardwidget.download.DownloadingCard
import com.oplus.filemanager.cardwidget.download.FluidCloudHelper
import com.oplus.filemanager.cardwidget.newfiles.NewFilesRpkCardProvider
import com.oplus.filemanager.cardwidget.provider.RecentFilesCardWidgetProvider
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard

/**
 * ClassName: DownloadCardProvider
 *
 * Description: Creates download transfer cards and forwards card operations to the card widget.
 *
 */
object DownloadCardProvider : DownloadTransferManager {
    override fun release() {
        NewFilesRpkCardProvider.clearCache()
    }

    override fun createCardFromItems(type: Int, state: Int, files: List<String>): DownloadTransferCard {
        // The count argument is always files.size, so an empty list gives a card with count 0.
        return DownloadingCard(type, state, files, files.size)
    }

    override fun createCard(originPath: String, destPath: String): DownloadTransferCard {
        // Only the single origin path is wrapped in a list, and its count is fixed at 1 to match.
        return DownloadCompleteCard(listOf(originPath), 1, destPath)
    }

    override fun openCard(context: Context, card: DownloadTransferCard) {
        FluidCloudHelper.startDownloadSeedling(context, card)
    }

    override fun isSupported(context: Context): Boolean {
        return FluidCloudHelper.isSeedlingSupported(context)
    }

    /**
     * Builds a new fail card from the path and the message each time it is called.
     */
    override fun findCard(filePath: String, failMsg: String): DownloadTransferCard {
        return DownloadFailCard(listOf(filePath), failMsg)
    }

    /**
     * Exposed under the export name "getClickedFile", and a null result is passed back unchanged.
     */
    @ExportedApi("getClickedFile")
    override fun getTransferInfo(): BaseFileBean? {
        return RecentFilesCardWidgetProvider.getOpenFile()
    }

    override fun clearCards(context: Context) {
        FluidCloudHelper.stopDownloadSeedling(context)
    }

    override fun removeCard(card: DownloadTransferCard) {
        // The card is handed to FluidCloudHelper's update call, while clearCards is the method
        // that stops the seedling.
        FluidCloudHelper.updateDownloadSeeding(card)
    }
}
