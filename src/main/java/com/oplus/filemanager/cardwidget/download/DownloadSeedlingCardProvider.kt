/*
 * Receives lifecycle callbacks for the download Seedling card and keeps the live card in a
 * companion field. FluidCloudHelper reads that field to decide whether to update an existing card
 * or start a new one. Data pushed in through onUpdateData is rebuilt into a card object and sent
 * back to the same card with matching options.
 */
package com.oplus.filemanager.cardwidget.download

import android.content.Context
import android.os.Bundle
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import download.card.DownloadCardFactory

class DownloadSeedlingCardProvider : SeedlingCardWidgetProvider() {

    override fun onCardCreate(context: Context, card: SeedlingCard) {
        FileLogger.error(TAG, "onCardCreate $card")
        // Set here and cleared in onDestroy. While it is null,
        // FluidCloudHelper.updateDownloadSeeding sends a start intent instead of a throttled
        // update.
        Companion.card = card
    }

    override fun onCardObserve(context: Context, cards: List<SeedlingCard>) {
        FileLogger.error(TAG, "onCardObserve $cards")
    }

    override fun onDestroy(context: Context, card: SeedlingCard) {
        FileLogger.error(TAG, "onDestroy $card")
        Companion.card = null
    }

    override fun onHide(context: Context, card: SeedlingCard) {
        FileLogger.debug(TAG, "onHide $card")
    }

    override fun onShow(context: Context, card: SeedlingCard) {
        FileLogger.debug(TAG, "onShow $card")
    }

    override fun onSubscribed(context: Context, card: SeedlingCard) {
        FileLogger.error(TAG, "onSubscribed $card")
    }

    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        FileLogger.error(TAG, "onUnSubscribed $card")
    }

    // Pantanal带来的数据更新
    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        FileLogger.debug(TAG, "onUpdateData data:$data")
        // The card rebuilt from the bundle supplies both the page id and the JSON payload sent
        // below.
        val builder = DownloadCardFactory.create(data)

        SeedlingCardOptions().apply {
            pageId = builder.pageId()
            requestHideStatusBar = !DownloadTransferCard.isShowFluidCloud()
            // Uses the same notification id list as FluidCloudHelper, so both paths send matching
            // options.
            notificationIdList = FluidCloudHelper.notificationIdList
        }.also {
            updateData(card, builder.toJSON(), it)
        }
    }

    companion object {

        private const val TAG = "DownloadProgressSeedlingProvider"

        var card: SeedlingCard? = null
            private set
    }
}
