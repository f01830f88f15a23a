package app.router

import android.app.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Activity stack: destroying the older of two instances of one activity keeps the newer one. */
@RunWith(RobolectricTestRunner::class)
class ActivityStackManagerTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun destroyingOlderInstanceKeepsNewerEntry() {
        val manager = ActivityStackManager()
        val older = Robolectric.buildActivity(Activity::class.java).get()
        val newer = Robolectric.buildActivity(Activity::class.java).get()
        manager.pushActivity(older)
        manager.pushActivity(newer)

        manager.removeActivity(older)

        assertEquals(1, manager.activities.size)
        assertSame(newer, manager.activities.peek().get())
    }
}
