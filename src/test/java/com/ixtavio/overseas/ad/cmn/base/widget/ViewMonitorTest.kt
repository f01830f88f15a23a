package com.ixtavio.overseas.ad.cmn.base.widget

import android.view.View
import android.widget.FrameLayout
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.cmn.base.manager.AdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.os.Looper
import java.time.Duration

/** Ad exposure: an ad view attached while hidden is reported once it shows. */
@RunWith(RobolectricTestRunner::class)
class ViewMonitorTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    @Test
    fun adAttachedHiddenIsReportedOnceItShows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = FrameLayout(activity)
        activity.setContentView(view, FrameLayout.LayoutParams(100, 100))
        view.layout(0, 0, 100, 100)
        view.visibility = View.INVISIBLE
        val exposed = mutableListOf<String?>()
        val monitor = ViewMonitor("ad-1", false, AdManager.MonitorConfig(1000L), object : IViewMonitorListener {
            override fun onExpose(adId: String?) {
                exposed += adId
            }
        })

        monitor.onAttached(view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        view.visibility = View.VISIBLE
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))

        assertEquals(listOf<String?>("ad-1"), exposed)
    }

    @Test
    fun adMonitoredAfterItWasAttachedIsReported() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val card = AdFrameLayout(activity, null)
        activity.setContentView(card, FrameLayout.LayoutParams(100, 100))
        card.layout(0, 0, 100, 100)
        val exposed = mutableListOf<String?>()

        card.startMonitor("ad-2", false, object : IViewMonitorListener {
            override fun onExpose(adId: String?) {
                exposed += adId
            }
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))

        assertEquals(listOf<String?>("ad-2"), exposed)
    }
}
