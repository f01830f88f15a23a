package com.ixtavio.overseas.ad.cmn.base.delegate

import org.junit.After
import org.koin.core.context.stopKoin
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Trampoline activity: an ad's link handed to it is opened as a view intent, and it closes itself. */
@RunWith(RobolectricTestRunner::class)
class OwnTransActivityTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    @Test
    fun opensTheAdLinkAndFinishes() {
        val intent = Intent().putExtra("link", "market://details?id=org.example.app")
        val activity = Robolectric.buildActivity(OwnTransActivity::class.java, intent).create().get()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=org.example.app", opened.dataString)
        assertTrue(activity.isFinishing)
    }
}
