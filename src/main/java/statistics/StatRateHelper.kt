package statistics

import android.content.SharedPreferences

/**
 * The sampling gate of the call statistics: one call in [sampleRatio] is reported (1 reports every
 * call); the count of calls seen is kept in the SDK's preferences across runs.
 */
class StatRateHelper(private val sp: SharedPreferences?, private val sampleRatio: Int) {
    private var seen = sp?.getInt(KEY_SEEN, 0) ?: 0

    @Synchronized
    fun shouldReport(): Boolean {
        if (sampleRatio <= 1) return true
        seen++
        return seen % sampleRatio == 0
    }

    @Synchronized
    fun markReported() {
        sp?.edit()?.putInt(KEY_SEEN, seen)?.apply()
    }

    private companion object {
        const val KEY_SEEN = "stat_rate_seen"
    }
}
