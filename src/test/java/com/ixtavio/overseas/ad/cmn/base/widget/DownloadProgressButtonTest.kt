package com.ixtavio.overseas.ad.cmn.base.widget

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Ad download button: its label can be cleared with a null text, as drawing allows. */
@RunWith(RobolectricTestRunner::class)
class DownloadProgressButtonTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    @Test
    fun nullTextClearsTheLabel() {
        val button = DownloadProgressButton(RuntimeEnvironment.getApplication(), null)
        button.setCurrentText("Install")

        button.setCurrentText(null)

        assertEquals("", button.currentText.toString())
    }
}
