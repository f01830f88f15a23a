package app.track.storage

import app.database.DatabaseConfig
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import org.junit.Assert.assertEquals
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTrackCommonDaoTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun idsStoredEarlierAreListedAfterANewIdIsSaved() {
        val database = TapDatabase(app, DatabaseConfig("track_common_dao_test.db", 1, arrayOf(AppIds::class.java, AppConfig::class.java)))
        DatabaseTrackCommonDao(database).saveAppIds(AppIds(20016L))

        val dao = DatabaseTrackCommonDao(database)
        dao.saveAppIds(AppIds(20017L))

        assertEquals(setOf(20016L, 20017L), dao.getAllAppIds()!!.toSet())
    }
}
