package app.intent

import android.content.ComponentName
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** What the chat apps' helpers read from the intent that opens a file. */
@RunWith(RobolectricTestRunner::class)
class IntentKeyDataTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun sizeWithAFractionIsScaledByItsUnit() {
        assertEquals(3584L, KeyDataResolver.SizeValues(1024, 3, 5, 1).getSizeLong())
        assertEquals(1280L, KeyDataResolver.SizeValues(1024, 1, 25, 2).getSizeLong())
        assertEquals(3072L, KeyDataResolver.SizeValues(1024, 3, -1, 0).getSizeLong())
    }

    @Test
    fun deltaMonthsAreAddedInFull() {
        val base = KeyDataResolver.TimeValues(2024, 1, 15, 0, 10, 0, 0)
        val delta = KeyDataResolver.TimeValues(-1, 2, -1, 0, -1, -1, -1)
        val expected = java.util.Calendar.getInstance().apply {
            set(2024, java.util.Calendar.MARCH, 15, 10, 0, 0)
        }
        assertEquals(expected.timeInMillis / 1000, base.plusDeltaTime(delta) / 1000)
    }

    @Test
    fun fileOverTwoGigabytesKeepsItsSizeFromTheIntent() {
        val dentry = com.alibaba.alimei.cspace.model.DentryModel().apply { name = "film.mp4"; size = 3_000_000_000L }
        val intent = Intent().apply { putExtra("dentry_model", dentry) }
        assertEquals(3_000_000_000L, IntentKeyParser().handleIntent(intent).getFileSizeBytes())
    }

    @Test
    fun workChatIntentGivesItsFileNameAndUid() {
        val intent = Intent().apply {
            component = ComponentName("com.tencent.wework", "a.Preview")
            putExtra("file_name", "report.docx")
            putExtra("file_path", "/storage/emulated/0/a/report.docx")
        }
        val bean = WeworkIntentHelper().handleIntent(intent)
        assertEquals("report.docx", bean.fileName)
        assertEquals("{com.tencent.wework/a.Preview}_filePath:/storage/emulated/0/a/report.docx", bean.uid)
    }

    @Test
    fun nameFromAPathOfSeveralDirectoriesIsItsLastSegment() {
        val path = "/storage/emulated/0/Download/123456_abc.apk"
        assertEquals(
            "abc.apk",
            WechatIntentHelper().getFileNameFromIntent(WechatIntentHelper.KeyInfoFromIntent(fileExt = "apk", filePath = path))
        )
        assertEquals(
            "abc.apk",
            WeworkIntentHelper().getFileNameFromIntent(WeworkIntentHelper.KeyInfoFromIntent(fileExt = "apk", filePath = path))
        )
    }

    @Test
    fun linkSourceComesFromItsQueryParameters() {
        val process = FeishuIntentProcess()
        fun source(url: String) = process.getSourceType(FeishuIntentProcess.KeyInfoFromIntent(url = url))
        assertEquals(7, source("https://docs.example/docx/abc?from=tab_favorites&x=1"))
        assertEquals(5, source("https://docs.example/docx/abc?x=1&from=tab_personal"))
        assertEquals(8, source("https://docs.example/docx/abc?ccm_open_type=lark_docs_offline"))
        assertEquals(-1, source("https://docs.example/docx/abc?x=1"))
    }
}
