/*
 * Stand-in for the phone maker's card SDK class com.oplus.cardwidget.serviceLayer.AppCardWidgetProvider
 * (no registry serves it). A card provider is a ContentProvider; the launcher's card host, another
 * program, reaches it through call(method, widgetCode, extras) with the card events below.
 */
package com.oplus.cardwidget.serviceLayer

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.cardwidget.domain.action.CardWidgetAction
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class AppCardWidgetProvider : ContentProvider() {

    /** Widget codes of the cards the host shows now. */
    val showedCardList: MutableList<String> = CopyOnWriteArrayList()

    private val cardThread: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { Thread(it, "card-widget") }
    }

    /** The layout file the host draws the card [widgetCode] with. */
    abstract fun getCardLayoutName(widgetCode: String): String

    /** The host added the card: it gets its layout at once. */
    open fun subscribed(context: Context, widgetCode: String) {
        showedCardList.add(widgetCode)
        CardWidgetAction.switchLayoutCommand(widgetCode, getCardLayoutName(widgetCode))
    }

    /** The host removed the card. */
    open fun unSubscribed(context: Context, widgetCode: String) {
        showedCardList.remove(widgetCode)
        CardWidgetAction.removeCard(widgetCode)
    }

    /** The card came into view: the provider refreshes it. */
    open fun onResume(context: Context, widgetCode: String) {}

    /** The host let go of the card's provider. */
    open fun onDestroy(context: Context, widgetCode: String) {}

    fun runOnCardThread(block: () -> Unit) {
        cardThread.execute(block)
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        val widgetCode = arg ?: return null
        when (method) {
            METHOD_SUBSCRIBED -> subscribed(context, widgetCode)
            METHOD_UNSUBSCRIBED -> unSubscribed(context, widgetCode)
            METHOD_RESUME -> onResume(context, widgetCode)
            METHOD_DESTROY -> onDestroy(context, widgetCode)
            else -> return null
        }
        return Bundle()
    }

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
    ): Int = 0

    companion object {
        const val METHOD_SUBSCRIBED = "subscribed"
        const val METHOD_UNSUBSCRIBED = "unSubscribed"
        const val METHOD_RESUME = "onResume"
        const val METHOD_DESTROY = "onDestroy"
    }
}
