package store

import android.os.SystemClock

/**
 * What the statistics helper records about one call: per-leg timing lists, durations of the
 * current leg, where it connected (every IP it used, so more than one means a redirect) and the
 * exceptions it met.
 */
class CallStat(val host: String, val path: String, val method: String) {

    class Timings {
        var total = 0L
        private val extraTimes = mutableListOf<String>()
        private val dnsTimes = mutableListOf<Long>()
        private val connectTimes = mutableListOf<Long>()
        private val tlsTimes = mutableListOf<Long>()
        private val requestTimes = mutableListOf<Long>()
        private val responseHeaderTimes = mutableListOf<Long>()
        fun extraTimes() = extraTimes
        fun dnsTimes() = dnsTimes
        fun connectTimes() = connectTimes
        fun tlsTimes() = tlsTimes
        fun requestTimes() = requestTimes
        fun responseHeaderTimes() = responseHeaderTimes
    }

    class Durations {
        var startUptime = SystemClock.uptimeMillis()
        var dnsDuration = 0L
        var connectDuration = 0L
        var quicRtt = 0L
        var quicTotal = 0L
        var quicResponseHeaderDuration = 0L
        private val hostNames = StringBuilder()

        /** Every host name of the call, comma separated; setting one adds it. */
        var hostName: String
            get() = hostNames.toString()
            set(value) {
                if (hostNames.isNotEmpty()) hostNames.append(',')
                hostNames.append(value)
            }

        fun hostNameBuilder() = hostNames
    }

    class NetworkStat {
        var protocol = ""
        private val ipAddresses = mutableListOf<String>()

        /** The IP of the current connection; setting a new one adds it to [ipAddresses]. */
        var ip: String = ""
            set(value) {
                field = value
                if (value.isNotEmpty() && ipAddresses.lastOrNull() != value) ipAddresses.add(value)
            }

        fun ipAddresses(): List<String> = ipAddresses
    }

    class Exceptions {
        private val all = StringBuilder()
        fun toAll() = all
    }

    private val timings = Timings()
    private val durations = Durations()
    private val networkStat = NetworkStat()
    private val exception = Exceptions()
    var isCompleted = false
        private set

    fun timings() = timings
    fun durations() = durations
    fun networkStat() = networkStat
    fun exception() = exception
    fun setCompleted(completed: Boolean) {
        isCompleted = completed
    }
}
