/*
 * Forwards card host lifecycle callbacks to a single LabelCardController, keyed by the widget code
 * the host passes in. Each callback logs the code first. Layout lookup, refresh on resume, saving
 * on subscribe and removal on unsubscribe are all delegated to that controller.
 */
package com.oplus.filemanager.cardwidget.label

import android.content.Context
import com.velvatra.common.utils.FileLogger
import com.oplus.cardwidget.serviceLayer.AppCardWidgetProvider
import labelcard.LabelCardController

class LabelCardWidgetProvider : AppCardWidgetProvider() {

    /**
     * One controller per provider instance, shared by every callback below.
     */
    private val labelCardController = LabelCardController()

    override fun getCardLayoutName(widgetCode: String): String {
        FileLogger.debugWithTag(TAG,"getCardLayoutName widgetCode:$widgetCode ")
        // The layout name comes from the controller's getNoPermissionLayoutName for this widget
        // code.
        return labelCardController.getNoPermissionLayoutName(widgetCode)
    }

    override fun onResume(context: Context, widgetCode: String) {
        FileLogger.debugWithTag(TAG,"onResume widgetCode:$widgetCode")
        labelCardController.refreshOnResume(context, widgetCode)
    }

    override fun subscribed(context: Context, widgetCode: String) {
        // The base class handles subscription first; only then does the controller make sure the
        // card is stored.
        super.subscribed(context, widgetCode)
        FileLogger.debugWithTag(TAG,"subscribed widgetCode:$widgetCode")
        labelCardController.ensureCardSaved(widgetCode)
    }

    override fun unSubscribed(context: Context, widgetCode: String) {
        // The base class runs before the controller drops the card for this code.
        super.unSubscribed(context, widgetCode)
        FileLogger.debugWithTag(TAG,"unSubscribed widgetCode:$widgetCode")
        labelCardController.removeCard(widgetCode)
    }

    companion object {
        private const val TAG = "LabelCardWidgetProvider"
    }
}
