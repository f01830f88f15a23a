package app.track.core

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire runs this after each test (pom: listener). The host clears the queued preference
 * writes between tests; a thread of the test before that applied a preference as the test ended
 * (a start's init, a tracker) then waits for a write that was dropped, and holds its pool thread for
 * good. The wait gives up when interrupted, as the platform's does, and the thread goes on.
 */
class LostPreferenceWrites : RunListener() {
    override fun testFinished(description: Description) {
        Thread.getAllStackTraces().forEach { (thread, stack) ->
            val waitsForWrite = stack.take(8).any { it.className == "java.util.concurrent.CountDownLatch" } &&
                stack.any { it.className.startsWith("android.app.SharedPreferencesImpl\$EditorImpl") }
            if (waitsForWrite && thread.state == Thread.State.WAITING) thread.interrupt()
        }
    }
}
