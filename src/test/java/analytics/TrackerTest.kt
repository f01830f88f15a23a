package analytics

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.track.event.EventSender
import netcore.Logger2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The network SDK's statistics: a tracker picks the statistics SDK and the event reaches the app's store. */
@RunWith(RobolectricTestRunner::class)
class TrackerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aTrackedCallEventGoesThroughTheSdkToTheAppsStatisticsStore() {
        // As CallTrackHelper reports a call: no sink of the host app, so the SDK 3.0 path (JsonTracker).
        Tracker.create(app, null, Logger2()).putParam("host", "a.test").putParam("code", null).track(20214, "10000", "call_end")

        val deadline = System.currentTimeMillis() + 5000
        var rows = emptyList<String>()
        while (rows.isEmpty() && System.currentTimeMillis() < deadline) {
            rows = try {
                SQLiteDatabase.openDatabase(app.getDatabasePath(EventSender.DB_NAME).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT log_tag, event_id, body FROM events WHERE app_id = '20214'", null).use { c ->
                        generateSequence { if (c.moveToNext()) "${c.getString(0)} ${c.getString(1)} ${c.getString(2)}" else null }.toList()
                    }
                }
            } catch (notYet: SQLiteException) {
                emptyList()
            }
            if (rows.isEmpty()) Thread.sleep(20)
        }
        assertEquals(listOf("10000 call_end {\"host\":\"a.test\"}"), rows)
    }
}
