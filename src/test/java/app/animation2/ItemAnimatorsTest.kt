package app.animation2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Ending the list item animations early, while batches still wait for the removals. */
@RunWith(RobolectricTestRunner::class)
class ItemAnimatorsTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun holder(): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(RuntimeEnvironment.getApplication())) {}

    @Test
    fun endAnimationsFinishesAChangeBatchWaitingOnRemovals() {
        val animator = ScaleFadeItemAnimator()
        animator.animateRemove(holder())
        animator.animateChange(holder(), holder(), 0, 0, 0, 40)
        animator.runPendingAnimations()
        assertTrue(animator.isRunning)

        animator.endAnimations()
        assertFalse(animator.isRunning)
    }

    @Test
    fun endAnimationsShowsAddedItemsWaitingOnRemovals() {
        val animator = FadeSlideItemAnimator()
        val added = holder()
        animator.animateRemove(holder())
        animator.animateAdd(added)
        animator.runPendingAnimations()

        animator.endAnimations()
        assertEquals(1f, added.itemView.alpha, 0f)
    }

    @Test
    fun endAnimationsShowsTheNewViewOfAPendingChange() {
        val animator = FadeSlideItemAnimator()
        val newHolder = holder()
        animator.animateChange(holder(), newHolder, 0, 0, 0, 40)

        animator.endAnimations()
        assertEquals(1f, newHolder.itemView.alpha, 0f)
    }
}
