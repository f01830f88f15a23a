package app.track.core

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire runs this after each test (pom: listener). Every test's Application installs the
 * crash handlers of its start over the JVM's default one, and each keeps the one it found; a real
 * process has one Application, so each test's start finds the JVM's own handler again.
 */
class JvmCrashHandlerRestore : RunListener() {
    private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun testFinished(description: Description) = Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
}
