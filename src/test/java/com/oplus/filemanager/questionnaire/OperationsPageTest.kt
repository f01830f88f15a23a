package com.oplus.filemanager.questionnaire

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.media.PrivacyPolicyControllerR
import com.oplus.filemanager.MainApplication
import com.oplus.questionnaire.CdpH5Activity
import com.oplus.questionnaire.HeytapWenjuanJsInterface
import com.oplus.questionnaire.data.AppDatabase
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

/** The H5 page that a home card or banner opens (operations pages and questionnaires), with its native bridges. */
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

    @Test
    fun submittedQuestionnaireIsRecordedAsAnswered() {
        // The user agrees to the additional functions; the app then starts the questionnaire SDK.
        PrivacyPolicyControllerR.setAdditionalFunctionsAgreed(true)
        (RuntimeEnvironment.getApplication() as MainApplication).onAgreeResult(true, true)
        val intent = Intent(RuntimeEnvironment.getApplication(), CdpH5Activity::class.java)
            .putExtra("url", "https://questionnaire.test/form")
            .putExtra("id", 7)
        val page = Robolectric.buildActivity(CdpH5Activity::class.java, intent).setup().get()
        val bridge = shadowOf(allViews(page.window.decorView).filterIsInstance<WebView>().single())
            .getJavascriptInterface("nativeApiBridge") as HeytapWenjuanJsInterface
        // The page's script calls the bridge off the main thread when the form is sent.
        var ignored = emptyList<Any>()
        Thread {
            bridge.submitHeytapWenjuan("{\"success\":true}")
            ignored = AppDatabase.db.ignoredServiceDao().getIgnoredServiceByServiceId(7)
        }.apply { start(); join() }
        // Recorded as answered, so its card is not offered again.
        assertEquals(1, ignored.size)
    }

    /** Upgrading the questionnaire store drops its old survey keys only: the times the user closed cards stay, so those cards stay hidden. */
    @Test
    fun upgradingTheStoreKeepsWhenTheUserClosedCards() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("questionnaire_preferences", android.content.Context.MODE_PRIVATE)
        prefs.edit().putLong("3_sumCloseInvisibleTime", 1234L).putString("ignoreTimestamp", "1").putString("serviceInfoParams", "{}").commit()
        AppDatabase.initDB(app)
        val store = androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory().create(
            androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(app).name(null)
                .callback(object : androidx.sqlite.db.SupportSQLiteOpenHelper.Callback(2) {
                    override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {}
                    override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build())
        AppDatabase.Companion.Migration2To3.migrate(store.writableDatabase)
        store.close()
        assertEquals(1234L, prefs.getLong("3_sumCloseInvisibleTime", 0L))
        assertEquals(listOf(false, false), listOf(prefs.contains("ignoreTimestamp"), prefs.contains("serviceInfoParams")))
    }

    private fun allViews(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())
}
