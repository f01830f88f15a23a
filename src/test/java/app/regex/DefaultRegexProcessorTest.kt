package app.regex

import com.coloros.filemanager.appswitch.bean.ThirdAppListenConfigParam.SecondLevelRegItem
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultRegexProcessorTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun offsetPastTheMatchFallsThroughToTheNextPattern() {
        val patterns = listOf(
            // Character offset 10 lies past the 4-character match "From".
            SecondLevelRegItem(regex = "From", indexType = 1, index = 10),
            SecondLevelRegItem(regex = "From: (\\w+)", indexType = 0, index = 0),
        )
        assertEquals("Tom", DefaultRegexProcessor().getSourceNameFromRegList("From: Tom", patterns))
    }
}
