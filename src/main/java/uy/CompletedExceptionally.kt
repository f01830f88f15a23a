/*
 * Records a completion that ended with a throwable, along with a handled flag that callers can
 * claim atomically.
 */
package uy

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

@PublishedApi
internal open class CompletedExceptionally(
    @JvmField val cause: Throwable,
    handled: Boolean = false
) {
    @Volatile
    private var _handled: Int = if (handled) 1 else 0
    val handled: Boolean get() = b.get(this) != 0
    /**
     * Only a call that flips 0 to 1 returns true, so at most one caller claims handling.
     */
    fun makeHandled(): Boolean = b.compareAndSet(this, 0, 1)
    override fun toString(): String = "${o0_2.a(this)}[$cause]"

    companion object {
        // Updates the volatile _handled field, which it looks up by name
        @JvmField
        val b: AtomicIntegerFieldUpdater<CompletedExceptionally> =
            AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally::class.java, "_handled")
    }
}
