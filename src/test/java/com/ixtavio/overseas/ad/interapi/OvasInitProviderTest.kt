package com.ixtavio.overseas.ad.interapi

import android.os.Looper
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper
import com.oplus.filemanager.main.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The ad SDK starts itself from its provider when the process starts, before any page opens. */
@RunWith(RobolectricTestRunner::class)
class OvasInitProviderTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun processStartGivesTheSdkItsContextAndItsActivityWatcher() {
        val app = RuntimeEnvironment.getApplication()
        // The system creates the manifest's providers as the process starts; Robolectric creates
        // each one when it is first reached.
        app.contentResolver.acquireContentProviderClient("com.oplus.filemanager.ovasinitprovider")!!.close()
        assertSame(app, AppContext.get())
        // The watcher is registered off the main thread; pages opened after that are tracked.
        val deadline = System.currentTimeMillis() + 5_000
        var main: MainActivity? = null
        while (System.currentTimeMillis() < deadline) {
            main = Robolectric.buildActivity(MainActivity::class.java).create().get()
            shadowOf(Looper.getMainLooper()).idle()
            if (ActivityStackHelper.getTopActivity() === main) break
            Thread.sleep(50)
        }
        assertSame(main, ActivityStackHelper.getTopActivity())
    }
}
