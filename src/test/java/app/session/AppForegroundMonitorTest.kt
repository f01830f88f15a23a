package app.session

import android.app.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app session follows the app in and out of the foreground. */
@RunWith(RobolectricTestRunner::class)
class AppForegroundMonitorTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun pauseAndResumeInTheForegroundKeepTheSession() {
        AppForegroundMonitor().register(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val first = AppSession.getInstance().sessionId

        controller.pause().resume()

        assertEquals(first, AppSession.getInstance().sessionId)
    }
}
