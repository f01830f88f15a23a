package app.refresh

import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PullUpRefreshFooterTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun dragClampedAtTheThresholdStartsLoading() {
        val footer = PullUpRefreshFooter(RuntimeEnvironment.getApplication())
        // A pull-up drags with a negative offset; the parent clamps it at the threshold.
        footer.onDrag(-footer.dragDistanceThreshold.toFloat())
        assertTrue(footer.tryStartLoading())
    }
}
