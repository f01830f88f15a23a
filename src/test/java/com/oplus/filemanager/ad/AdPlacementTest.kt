package com.oplus.filemanager.ad

import android.os.Looper
import app.base.BaseFileBean
import com.oplus.filemanager.AdvertSwitchHelper
import com.oplus.filemanager.action.AdvertAction
import com.oplus.filemanager.main.ui.MainActivity
import com.velvatra.common.controller.PersonalizedServiceController
import advert.AdvertSwitch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The ad switch and the home placement, from the program's start: with no ad component behind the
 * switch and no carrier that allows ads, the home page shows no ad and ad rows are not counted.
 */
@RunWith(RobolectricTestRunner::class)
class AdPlacementTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun homePageShowsNoAdWhereTheSwitchAndPrivacyDoNotAllowIt() {
        val app = RuntimeEnvironment.getApplication()
        val launch = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()

        // The start chain binds the ad module's switch; the router has no ad component, so it is off.
        assertSame(AdvertSwitchHelper, GlobalContext.get().get<AdvertSwitch>())
        assertFalse(AdvertAction.isAdSwitchOn(activity))
        assertFalse(AdvertAction.isAdSwitchShown(activity))
        // Privacy: ads are not allowed here, so no personal-service agreement is asked for.
        assertFalse(PersonalizedServiceController().needAgreePersonalService(activity))

        // Home placement: the switch keeps ads off, so ad rows count for nothing and no ad view is made.
        AdvertManager.initAds(activity)
        assertFalse(AdvertManager.enabledAd)
        val adRow = BaseFileBean().apply { fileWrapperViewType = 105 }
        assertEquals(0, AdvertManager.countAdItems(arrayListOf(adRow)))
        val home = HomePageAdMgr(activity.lifecycle)
        assertFalse(HomePageAdMgr.isMainAdEnabled)
        assertNull(home.loadAd(null))
        assertNull(home.loadAd("main"))
        home.requestMainAd(activity)

        // The placement follows the home page's life: leaving it releases the controller.
        controller.pause().stop().destroy()
        assertTrue(home.adController.destroyed)
    }
}
