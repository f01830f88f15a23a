package app.ai

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Check AI support and get an AI client. */
@RunWith(RobolectricTestRunner::class)
class AiCapabilityManagerTest {

    @After
    fun tearDown() {
        stopKoin()
    }
    private val app: Application = RuntimeEnvironment.getApplication()

    @Suppress("DEPRECATION")
    private fun install(name: String, version: Int) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            versionCode = version
            applicationInfo = ApplicationInfo().apply { packageName = name }
        })
    }

    @Test
    fun aiNeedsBothServicesNewEnough() {
        val manager = AiCapabilityManager(app)
        assertFalse(manager.isAiSupported())

        install("com.oplus.ocs", 2001004)
        install("com.oplus.rensalia", 1300005)
        assertTrue(manager.isOcsSupported())
        assertFalse(manager.isAiSupported())

        install("com.oplus.rensalia", 1300006)
        assertTrue(manager.isAiSupported())
    }

    @Test
    fun clientIsBuiltOnceAndDroppedOnRelease() {
        val manager = AiCapabilityManager(app)
        val client = manager.getClient()
        assertNotNull(client?.client)
        assertTrue(client === manager.getClient())

        manager.release()
        assertNull(client?.client)
        assertTrue(client !== manager.getClient())
    }
}
