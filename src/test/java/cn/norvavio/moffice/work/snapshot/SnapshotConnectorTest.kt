package cn.norvavio.moffice.work.snapshot

import app.snapshot.ThumbnailHost
import org.junit.Assert.assertFalse
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SnapshotConnectorTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRefusedBindLeavesTheConnectorFreeToBindAgain() {
        // The office app is not installed, so bindService answers false and no callback follows.
        shadowOf(app).declareActionUnbindable("cn.norvavio.moffice.service.lite.work.snapshot.actionv2")
        val host = ThumbnailHost(app, CopyOnWriteArrayList())
        try {
            val connector = host.service as SnapshotConnector
            connector.ensureBound(app)
            assertFalse(connector.connecting)
        } finally {
            host.release()
        }
    }
}
