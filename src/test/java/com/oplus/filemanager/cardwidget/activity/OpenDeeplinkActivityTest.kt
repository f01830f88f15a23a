package com.oplus.filemanager.cardwidget.activity

import android.content.Intent
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A deeplink from another app opens its page through this screen, which shows nothing itself. */
@RunWith(RobolectricTestRunner::class)
class OpenDeeplinkActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun deeplinkWithoutExtrasClosesTheScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("filemanager://deeplink.remotedevice.download"))
        val activity = Robolectric.buildActivity(OpenDeeplinkActivity::class.java, link).setup().get()
        assertTrue(activity.isFinishing)
    }
}
