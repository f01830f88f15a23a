package app.labels

import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LabelTextUtilTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun latinNameWithParenthesesKeepsTheLatinLength() {
        // 17 Latin characters: within the 20 a Latin name may keep.
        assertEquals("Holiday photos(2)", LabelTextUtil.truncateLabelName("Holiday photos(2)"))
    }

    @Test
    fun chineseNameIsStillCutAtTen() {
        val name = "\u5de5\u4f5c\u6587\u4ef6\u5939\u91cc\u7684\u7167\u7247\u548c\u89c6\u9891"
        assertEquals(name.substring(0, 10) + "...", LabelTextUtil.truncateLabelName(name))
    }
}
