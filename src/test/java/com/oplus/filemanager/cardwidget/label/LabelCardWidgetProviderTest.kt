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

/** The launcher's card host adds a label card and shows it: before privacy consent it asks for it. */
@RunWith(RobolectricTestRunner::class)
class LabelCardWidgetProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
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
