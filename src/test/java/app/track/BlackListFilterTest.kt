package app.track

import android.telephony.TelephonyManager
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlackListFilterTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun filter(operators: String) = BlackListFilter.filterByBlackList(
        20016L,
        TrackBean("20016", "banned_event"),
        mapOf("20016_banned_event" to EventBlackEntity("20016", "banned_event", "[]", operators))
    )

    @Test
    fun anEventIsDroppedOnlyForAListedOperator() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperator("46001")
        assertNull(filter("[46000,46001]"))
        // 46001 is only part of the listed 460011, so the rule does not apply.
        assertNotNull(filter("[460011]"))
    }
}
