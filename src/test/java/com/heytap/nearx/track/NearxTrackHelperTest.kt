package com.heytap.nearx.track

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbProcessIoProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NearxTrackHelperTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    /** Waits for a callback, running the main thread meanwhile (the provider replies land there). */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val answers = LinkedBlockingQueue<Any>()
        call { answers.add(it ?: "null") }
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            answers.poll(10, TimeUnit.MILLISECONDS)?.let {
                @Suppress("UNCHECKED_CAST")
                return it as T
            }
        }
        throw AssertionError("no answer")
    }

    @Test
    fun initThenAnotherProcessStoresAModuleConfigThroughTheConfigProvider() {
        val application = RuntimeEnvironment.getApplication()
        NearxTrackHelper.init(application)
        assertTrue(NearxTrackHelper.hasInit)

        // What a process other than the main one uses: each call goes to ConfigProvider.
        val otherProcess = TrackConfigDbProcessIoProxy()
        await<Unit> { done -> otherProcess.insertOrUpdateModuleConfig(ModuleConfig(42L, "http://localhost/up", "", "", "c1")) { done(Unit) } }
        val answered = await<ModuleConfig> { done -> otherProcess.queryModuleConfig(42L) { done(it!!) } }
        assertEquals("http://localhost/up c1", answered.url + " " + answered.channel)

        val stored = await<ModuleConfig> { done -> TrackDbManager.instance.getMainConfigDb().queryModuleConfig(42L) { done(it!!) } }
        assertEquals("http://localhost/up", stored.url)
    }
}
