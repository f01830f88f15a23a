/*
 * Receives lifecycle callbacks for the recent-files middle card from the seedling card framework
 * and passes each one on to a RecentCardController, which is typed as SeedlingCardListener. Every
 * override first logs the event and its arguments with FileLogger under TAG. It then makes exactly
 * one listener call with the same context and card, so the provider keeps no card state of its
 * own.
 */
package com.oplus.filemanager.cardwidget.recent

import android.content.Context
import android.os.Bundle
import com.velvatra.common.utils.FileLogger
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import app.recentcard.RecentCardController
import app.recentcard.SeedlingCardListener

class RecentMiddleCardWidgetProvider : SeedlingCardWidgetProvider() {

    /**
     * Created once per provider instance and shared by every override, so all card events for this
     * provider reach the same listener object.
     */
    private val recentCardControl: SeedlingCardListener = RecentCardController()

    override fun onCardCreate(context: Context, card: SeedlingCard) {
        FileLogger.d(TAG, "onCardCreate -> card = $card")
        recentCardControl.onCardShown(context, card)
    }

    /**
     * Passes the whole observed card list through in one call without filtering, so an empty list
     * reaches the listener as empty.
     */
    override fun onCardObserve(context: Context, cards: List<SeedlingCard>) {
        FileLogger.d(TAG, "onCardObserve -> card = $cards")
        recentCardControl.onCardsChanged(context, cards)
    }

    override fun onDestroy(context: Context, card: SeedlingCard) {
        FileLogger.d(TAG, "onDestroy -> card = $card")
        recentCardControl.onCardHidden(context, card)
    }

    override fun onHide(context: Context, card: SeedlingCard) {
        FileLogger.d(TAG, "onHide -> card = $card")
        recentCardControl.onCardAdded(context, card)
    }

    override fun onShow(context: Context, card: SeedlingCard) {
        FileLogger.d(TAG, "onShow -> card = $card")
        recentCardControl.onCardClicked(context, card)
    }

    override fun onSubscribed(context: Context, card: SeedlingCard) {
        FileLogger.d(TAG, "onSubscribed -> card = $card")
        recentCardControl.onCardUpdated(context, card)
    }

    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        FileLogger.d(TAG, "onUnSubscribed -> card = $card")
        recentCardControl.onCardRemoved(context, card)
    }

    /**
     * The data Bundle is only logged through its string form and handed to the listener along with
     * the card; none of its keys are read here.
     */
    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        FileLogger.d(TAG, "onUpdateData -> card = $card ; data = $data")
        recentCardControl.onCardAction(context, card, data)
    }

    companion object {
        private const val TAG = "RecentMiddleCardWidgetProvider"
    }
}
