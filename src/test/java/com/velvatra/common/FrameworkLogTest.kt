package com.velvatra.common

import android.content.Intent
import android.os.Looper
import android.util.Log
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.main.ui.MainActivity
import org.junit.After
import org.junit.Before
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The framework's logger, as the program's own start uses it. */
@RunWith(RobolectricTestRunner::class)
class FrameworkLogTest {

    @Before
    fun setUp() {
        // As in a fresh process: no taps and no screen size seen yet.
        BrowserPages.forgetEarlierTaps()
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
    }

    @After
    fun tearDown() {
        stopKoin()
        BrowserPages.forgetEarlierTaps()
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
    }

    /** Runs the main looper until [done] holds (the start's set-up runs on a worker). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(25)
        }
        return false
    }

    @Test
    fun programLinesReachTheSystemLogUnderTheAppTag() {
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // The start's set-up reports itself through the file logger from the worker it runs on.
        assertTrue(waitFor {
            ShadowLog.getLogsForTag("FileManager::MainApplication").any { it.type == Log.INFO && it.msg == "initApp start" }
        })
    }
}
