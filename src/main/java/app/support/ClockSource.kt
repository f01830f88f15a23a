/*
 * Supplies epoch milliseconds from a system clock that is created lazily and kept in a public,
 * replaceable field.
 */
package app.support

object ClockSource {
    @JvmField
    var clockInstance: Any? = null
    fun currentMillis(): Long {
        // The call that installs the clock answers from System.currentTimeMillis. A non-null value
        // that is not a Clock sends every call down that path.
        if (clockInstance == null || clockInstance !is java.time.Clock) {
            ensureClock()
        } else {
            return (clockInstance as java.time.Clock).millis()
        }
        return System.currentTimeMillis()
    }

    fun ensureClock() {
        if (clockInstance == null) {
            synchronized(ClockSource::class.java) {
                clockInstance = java.time.Clock.systemDefaultZone()
            }
        }
    }
}
