package com.oplus.filemanager.melvirex.account

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.pelnoto.DocsAuthPrefs
import com.oplus.filebrowser.BrowserPages
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signing out of the account clears the online documents' authorization, once privacy is agreed. */
@RunWith(RobolectricTestRunner::class)
class AccountLogoutReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun logout() {
        app.sendBroadcast(Intent("com.heytap.usercenter.account_logout").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun logoutClearsBothProvidersAuthorizationAfterPrivacyConsent() {
        DocsAuthPrefs.saveAuth(2052, "code-t", "state-t")
        DocsAuthPrefs.setAuthStatus(2052, true)
        DocsAuthPrefs.saveAuth(2053, "code-k", "state-k")
        DocsAuthPrefs.setAuthStatus(2053, true)

        // Before the privacy statement is agreed the broadcast is ignored.
        logout()
        assertTrue(DocsAuthPrefs.isAuthorized(2052))
        assertEquals(Pair("code-k", "state-k"), DocsAuthPrefs.getAuthPair(2053))

        BrowserPages.startAgreed(app, storage = false)
        logout()
        assertFalse(DocsAuthPrefs.isAuthorized(2052))
        assertFalse(DocsAuthPrefs.isAuthorized(2053))
        assertEquals(Pair("", ""), DocsAuthPrefs.getAuthPair(2052))
        assertEquals(Pair("", ""), DocsAuthPrefs.getAuthPair(2053))
    }
}
