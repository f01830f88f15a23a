/*
 * Fallback tracker whose track call discards the event and all its parameters.
 */
package analytics

/**
 * 什么也不做,当无任何统计组件时的兜底方案
 */
internal class NoopTracker : Tracker() {
    override fun track(trackId: Int, categoryId: String, eventId: String) {
        //no op
    }
}
