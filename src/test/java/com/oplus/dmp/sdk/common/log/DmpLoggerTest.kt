package com.oplus.dmp.sdk.common.log

import android.util.Log
import java.io.FileNotFoundException
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The search SDK's logger, as its callers use it for failures. */
@RunWith(RobolectricTestRunner::class)
class DmpLoggerTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aFailureWhoseTextHoldsAPercentSignIsLogged() {
        Logger.init(false)
        Logger.e("DictCopy", "copy failed", FileNotFoundException("/sdcard/Download/100% cotton.txt"))
        assertTrue(ShadowLog.getLogsForTag("DictCopy").any {
            it.type == Log.ERROR && it.msg.contains("100% cotton.txt")
        })
    }
}
