package app.support

import app.net.plugin.WeightedItem
import org.junit.Assert.assertSame
import org.junit.Test

/** Weighted pick: an item of weight zero is never chosen. */
class RandomUtilTest {

    private class Item(private val w: Int) : WeightedItem {
        override fun weight(): Int = w
    }

    @Test
    fun zeroWeightFirstItemIsNeverPicked() {
        val zero = Item(0)
        val five = Item(5)
        repeat(300) {
            assertSame(five, RandomUtil.INSTANCE.pickWeighted(listOf(zero, five)))
        }
    }
}
