package com.oplus.filemanager.melvirex

import android.content.Intent
import android.view.View
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.R
import com.oplus.filemanager.melvirex.ui.FileDriveActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The cloud documents page, opened by its intent as the home's cloud-docs entry opens it. */
@RunWith(RobolectricTestRunner::class)
class FileDrivePageTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun drivePageWithoutAnAuthorisedAccountOffersToAuthorise() {
        BrowserPages.startAgreed(storage = false)
        val page = Robolectric.buildActivity(FileDriveActivity::class.java, Intent().putExtra("file_drive_type", 2052)).setup().get()
        // The page checks the authorisation off the main thread before it shows the prompt.
        repeat(100) { if (page.findViewById<View>(R.id.authorization_button)?.visibility != View.VISIBLE) BrowserPages.settle(1) }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.unauthorized_layout).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.authorization_button).visibility)
    }
}
