package com.oplus.filemanager.questionnaire

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.oplus.questionnaire.CdpH5Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The H5 operations page that a home card or banner opens, with the page's native bridges. */
@RunWith(RobolectricTestRunner::class)
class OperationsPageTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun operationsPageLoadsItsLinkWithTheNativeBridges() {
        // The card's tap opens the page with the link of its content, as CdpEngine.openH5Page does.
        val intent = Intent(RuntimeEnvironment.getApplication(), CdpH5Activity::class.java)
            .putExtra("url", "https://operations.test/page")
            .putExtra("id", 7)
            .putExtra("title", "Tips")
        val page = Robolectric.buildActivity(CdpH5Activity::class.java, intent).setup().get()
        val webView = allViews(page.window.decorView).filterIsInstance<WebView>().single()
        val shadow = shadowOf(webView)
        assertEquals("https://operations.test/page", shadow.lastLoadedUrl)
        assertNotNull(shadow.getJavascriptInterface("nativeApiBridge"))
        assertNotNull(shadow.getJavascriptInterface("userSkillNativeApiBridge"))
    }

    private fun allViews(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())
}
