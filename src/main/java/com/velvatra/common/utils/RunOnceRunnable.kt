package com.velvatra.common.utils

/**
 * Helper class that ensures a [Runnable] is executed exactly once.
 *
 * Subsequent invocations become a no-op, which protects code paths that
 * may accidentally trigger the same callback multiple times.
 */
class RunOnceRunnable(
    private val action: Runnable,
) : Runnable {
    /**
     * The flag is set before action runs, so a reentrant call or an action that throws still
     * counts as the single run.
     */
    private var hasRun = false

    override fun run() {
        if (hasRun) return
        hasRun = true
        action.run()
    }
}
