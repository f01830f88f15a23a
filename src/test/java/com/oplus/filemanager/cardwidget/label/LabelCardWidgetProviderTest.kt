package com.oplus.filemanager.cardwidget.label

import android.app.Application
import android.content.ComponentName
import android.net.Uri
import com.oplus.cardwidget.domain.action.CardWidgetAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.db.entity.FileLabelEntity
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.provider.FileLabelDbHelper
import org.robolectric.shadows.ShadowDialog

/** The launcher's card host adds a label card and shows it: before privacy consent it asks for it. */
@RunWith(RobolectricTestRunner::class)
class LabelCardWidgetProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        forgetLabelDatabase()
    }

    /** A fresh process opens the labels' database anew (its instance is static). */
    private fun forgetLabelDatabase() =
        com.oplus.filemanager.room.AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /** The card's edit page (the launcher opens it for a card) lists the labels; the one tapped becomes the card's. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun settingPageListsTheLabelsAndTakesTheTappedOne() {
        forgetLabelDatabase()
        java.util.concurrent.Executors.newSingleThreadExecutor().submit {
            for (name in listOf("Work", "Travel")) FileLabelDbHelper.insertLabel(FileLabelEntity(0, name, 0, 0, 0, 0))
        }.get()
        Robolectric.buildActivity(LabelCardSettingActivity::class.java,
            Intent().putExtra("cardType", 222220067).putExtra("cardId", 1).putExtra("hostId", 0)).setup()
        val sheet = { ShadowDialog.getLatestDialog()?.window?.decorView }
        val row = {
            sheet()?.let { root -> BrowserPages.views(root) }.orEmpty()
                .firstOrNull { it is TextView && it.text.toString() == "Travel" && it.isShown && it.height > 0 }
        }
        repeat(50) { if (row() == null) BrowserPages.settle(2) }
        // The row shows inside the sheet; the user taps it.
        val at = IntArray(2).also { row()!!.getLocationInWindow(it) }
        assertTrue(at[1] + row()!!.height <= sheet()!!.height)
        generateSequence(row()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val name = sheet()!!.findViewById<TextView>(com.oplus.filemanager.R.id.label_name)
        repeat(50) { if (name.text.toString() != "Travel") BrowserPages.settle(2) }
        assertEquals("Travel", name.text.toString())
    }

    @Test
    fun addedCardAsksForPrivacyConsentThenGoesAway() {
        val info = app.packageManager.getProviderInfo(ComponentName(app, LabelCardWidgetProvider::class.java), 0)
        Robolectric.buildContentProvider(LabelCardWidgetProvider::class.java).create(info)
        val uri = Uri.parse("content://com.oplus.filemanager.cardwidget.label")
        val widgetCode = "222220067&0&1"

        app.contentResolver.call(uri, "subscribed", widgetCode, null)
        assertEquals("no_permission_layout.json", CardWidgetAction.cardState(widgetCode)!!.layoutName)

        app.contentResolver.call(uri, "onResume", widgetCode, null)
        val card = CardWidgetAction.cardState(widgetCode)!!
        assertEquals("no_agree_privacy_layout.json", card.layoutName)
        assertTrue(card.data!!, card.data!!.contains("card_agree_privacy"))

        app.contentResolver.call(uri, "unSubscribed", widgetCode, null)
        assertNull(CardWidgetAction.cardState(widgetCode))
    }
}
