package app.track.core

import org.junit.After
import org.json.JSONObject
import com.velvatra.common.crashhandler.SdkCrashCatchUtils
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.R
import com.oplus.filemanager.main.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.koin.core.context.stopKoin
import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import org.robolectric.RuntimeEnvironment
import app.track.event.EventSender
import com.oplus.statistics.DataOverSizeException
import netcore.Logger2
import app.stats.CrashHandler2
import app.stats.AppContext as CrashSdkContext
import crashprops.ActivityParams
import crashreport.CrashListener
import crashreport.CrashReporter
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import statistics.NearMeEventReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsReporterTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun rows(where: String): List<String> {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            val file = app.getDatabasePath(EventSender.DB_NAME)
            val out = mutableListOf<String>()
            if (file.exists()) try {
                SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT event_id, body FROM events WHERE $where", null).use { c ->
                        while (c.moveToNext()) out += c.getString(0) + " " + c.getString(1)
                    }
                }
            } catch (notYetCreated: SQLiteException) {
            }
            if (out.isNotEmpty() || System.currentTimeMillis() > deadline) return out
            Thread.sleep(20)
        }
    }

    @Test
    fun crashOnAThreadIsRecordedByTheReporterTheStartInstallsThenCountedByTheCrashHandler() {
        // The Application's start installs the reporter from its worker, over the crash handler.
        val deadline = System.currentTimeMillis() + 20000
        while ((Thread.getDefaultUncaughtExceptionHandler() as? UncaughtExceptionReporter)?.context != app) {
            assertTrue("no reporter installed", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
        val vungleCrash = IllegalStateException("boom").apply { stackTrace = arrayOf(StackTraceElement("com.vungle.ads.Banner", "load", null, 1)) }
        Thread { throw vungleCrash }.apply { start(); join() }
        val crash = rows("log_tag = 'crash'")
        assertEquals(1, crash.size)
        assertTrue(crash[0], crash[0].contains("IllegalStateException: boom"))
        assertEquals(1, JSONObject(SdkCrashCatchUtils.getPrefs()!!.getString("com.vungle", "")!!).getInt("crash_count"))
    }

    @Test
    fun aCategoryTapOnTheHomeIsCountedUnderTheAppsId() {
        BrowserPages.startAgreed()
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val title = BrowserPages.views(home.findViewById(R.id.main_category_recycler_view))
            .first { it.id == R.id.list_item_title && (it as TextView).text.toString() == "Audio" }
        (title.parent as View).performClick()
        assertEquals(listOf("category_audio {}"), rows("app_id = '20016' AND event_id = 'category_audio'"))
    }

    @Test
    fun trackedEventIsStoredAndOversizeDataIsRefused() {
        StatisticsReporter.trackEvent(app, "dfs", "dfs_statistics", "connect_p2p", mapOf("peer_device" to "pad"))
        assertEquals(listOf("connect_p2p {\"peer_device\":\"pad\"}"), rows("app_id = 'dfs'"))
        try {
            StatisticsReporter.trackEvent(app, "dfs", "sdk_exception", "sdk_exception", mapOf("detail" to "x".repeat(9000)))
            throw AssertionError("oversize data accepted")
        } catch (expected: DataOverSizeException) {
        }
    }

    @Test
    fun networkSdkEventThroughTheOlderStatisticsSdkIsStoredUnderItsId() {
        assertTrue(NearMeEventReporter.reportCustomEvent(app, Logger2(), mutableMapOf<String?, String?>("host" to "a.test"), "dns_fail"))
        assertEquals(listOf("dns_fail {\"host\":\"a.test\"}"), rows("app_id = '20214'"))
    }

    @Test
    fun crashOfAModuleStartedWithTheCrashSdkIsSentByItsNextReport() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        CrashSdkContext.context = null
        try {
            CrashReporter.create(app, 1001L).start(object : CrashListener {
                override fun filter(thread: Thread, throwable: Throwable) = true
                override fun getKvProperties(): ActivityParams? = null
                override fun getModuleVersion() = "2.1"
            })
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("module boom"))
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            val sent = rows("app_id = '1001'")
            assertEquals(1, sent.size)
            assertTrue(sent[0], sent[0].startsWith("01_0000_01 ") && "module boom" in sent[0] && "\"module_version\":\"2.1\"" in sent[0])
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
            CrashHandler2.instance = null
        }
    }
}
