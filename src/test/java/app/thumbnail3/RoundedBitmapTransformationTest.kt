package app.thumbnail3

import android.graphics.Color
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class RoundedBitmapTransformationTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private fun diskKey(transformation: RoundedBitmapTransformation): List<Byte> =
        MessageDigest.getInstance("SHA-256").also { transformation.updateDiskCacheKey(it) }.digest().toList()

    @Test
    fun aDifferentStrokeIsADifferentTransformation() {
        val plain = RoundedBitmapTransformation(8f, false, true, true, true, true)
        val stroked = RoundedBitmapTransformation(8f, false, true, true, true, true, 2f, Color.RED)
        assertFalse(plain == stroked)
        assertNotEquals(diskKey(plain), diskKey(stroked))
    }

    @Test
    fun aDifferentRadiusHasADifferentDiskKey() {
        assertNotEquals(
            diskKey(RoundedBitmapTransformation(8f, false, true, true, true, true)),
            diskKey(RoundedBitmapTransformation(16f, false, true, true, true, true))
        )
    }
}
