package com.ixtavio.overseas.ad.api.helper

import android.app.Activity
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Ads' activity stack: closing the newer of two pages of one class leaves the older one on top. */
@RunWith(RobolectricTestRunner::class)
class ActivityStackHelperTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    @Test
    fun closingTheNewerOfTwoPagesOfOneClassLeavesTheOlderOnTop() {
        val older = Robolectric.buildActivity(Activity::class.java).create().get()
        val newer = Robolectric.buildActivity(Activity::class.java).create().get()
        ActivityStackHelper.put(older)
        ActivityStackHelper.put(newer)

        ActivityStackHelper.remove(newer)

        assertSame(older, ActivityStackHelper.getTopActivity())
        ActivityStackHelper.remove(older)
    }
}
