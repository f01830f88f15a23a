/*
 * Drives a Seedling card that shows how many new files there are. The lifecycle callbacks only
 * log, and all the work happens in onUpdateData. It first checks privacy-policy agreement and then
 * storage permission, and falls back to the empty state through postBasicUI when either check
 * fails. Otherwise it moves to an IO coroutine in LabelCardScope, resolves ActivityCallbacks
 * through Injector and registers a ListCallback whose onSuccess result size becomes the card's
 * count.
 */
package com.oplus.filemanager.cardwidget.newfiles

import android.content.Context
import android.os.Bundle
import app.activity.ActivityCallbacks
import app.activity.ListCallback
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PermissionUtils
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.util.SeedlingTool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import labelcard.LabelCardScope
import org.json.JSONObject

class NewFilesSeedlingCardWidgetProvider : SeedlingCardWidgetProvider() {

    /**
     * Pushes only showEmpty=true to the single card passed in; every early-exit path uses it so
     * the card shows its empty layout instead of a count.
     */
    private fun postBasicUI(card: SeedlingCard) {
        val tempJSONObject = JSONObject()
        tempJSONObject.put(SHOW_EMPTY_KEY, true)
        SeedlingTool.updateData(card, tempJSONObject)
    }

    override fun onCardCreate(context: Context, card: SeedlingCard) {
        Logger2.d(TAG, "onCardCreate -> card = $card")
    }

    override fun onCardObserve(context: Context, cards: List<SeedlingCard>) {
        Logger2.d(TAG, "onCardObserve -> card = $cards")
    }

    override fun onDestroy(context: Context, card: SeedlingCard) {
        Logger2.d(TAG, "onDestroy -> card = $card")
    }

    override fun onHide(context: Context, card: SeedlingCard) {
        Logger2.d(TAG, "onHide -> card = $card")
    }

    override fun onShow(context: Context, card: SeedlingCard) {
        Logger2.d(TAG, "onShow -> card = $card")
    }

    override fun onSubscribed(context: Context, card: SeedlingCard) {
        val id = card.seedlingCardId
        Logger2.d(TAG, "onSubscribed -> card = $card id=$id")
    }

    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        Logger2.d(TAG, "onUnSubscribed -> card = $card")
    }

    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        Logger2.d(TAG, "onUpdateData -> card = $card ; data = $data")
        // Privacy agreement is checked before anything else, so without it even the permission
        // check is skipped.
        val hasAgreePrivacy = PrivacyPolicyController.hasAgreed()
        Logger2.d(TAG, "refreshCard -> hasAgreePrivacy = $hasAgreePrivacy")
        if (!hasAgreePrivacy) {
            postBasicUI(card)
            return
        }
        val permissionGranted = PermissionUtils.hasStoragePermission(context)
        Logger2.d(TAG, "refreshCard -> permissionGranted = $permissionGranted")
        if (!permissionGranted) {
            postBasicUI(card)
            return
        }
        // The Injector lookup and callback registration run on Dispatchers.IO in LabelCardScope,
        // so onUpdateData returns before any count is posted.
        LabelCardScope.scope().launch(Dispatchers.IO) {
            val activityCallbacks = Injector.injectFactory<ActivityCallbacks>()
            Logger2.d(TAG, "getIncrementRecentFiles ${activityCallbacks != null}")
            // With no ActivityCallbacks available the card gets the same empty state as a failed
            // privacy or permission check.
            if (activityCallbacks == null) {
                postBasicUI(card)
            } else {
                activityCallbacks.registerCallback(object : ListCallback {

                    override fun onSuccess(result: List<*>) {
                        Logger2.d(TAG, "getIncrementRecentFiles ${result.size}")
                        // Only update the cards when there are new files
                        if (result.isNotEmpty()) {
                            val tempJSONObject = JSONObject()
                            tempJSONObject.put(SHOW_EMPTY_KEY, false)
                            // Counts above MAX_DISPLAY_SIZE become the string "99+" with the unit
                            // hidden; for example 150 files shows "99+", while 42 files shows the
                            // number 42 with showUnit true.
                            if (result.size > MAX_DISPLAY_SIZE) {
                                tempJSONObject.put(NUMBER_VALUE_KEY, "99+")
                                tempJSONObject.put(SHOW_UNIT_KEY, false)
                            } else {
                                tempJSONObject.put(NUMBER_VALUE_KEY, result.size)
                                tempJSONObject.put(SHOW_UNIT_KEY, true)
                            }
                            // Unlike postBasicUI, which calls updateData for this card only, the
                            // count is posted through updateAllCardData.
                            SeedlingTool.updateAllCardData(card, tempJSONObject)
                        } else {
                            Logger2.d(TAG, "no file,do not update")
                        }
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG = "NewFilesSeedlingCardWidgetProvider"
        private const val NUMBER_VALUE_KEY = "number_value"
        private const val SHOW_UNIT_KEY = "showUnit"
        private const val SHOW_EMPTY_KEY = "showEmpty"
        /**
         * This is the largest count shown as a number; any higher count displays as "99+".
         */
        private const val MAX_DISPLAY_SIZE = 99
    }
}
