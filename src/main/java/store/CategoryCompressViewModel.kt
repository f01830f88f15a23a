package store

/**
 * The durations of repeated DNS, connect and TLS attempts within one connection of a call; its
 * text is what the call stat keeps as one extra-time entry.
 */
class CategoryCompressViewModel {
    private val dnsTimes = mutableListOf<Long>()
    private val connectTimes = mutableListOf<Long>()
    private val tlsTimes = mutableListOf<Long>()

    fun addDnsTime(time: Long) { dnsTimes.add(time) }
    fun addConnectTime(time: Long) { connectTimes.add(time) }
    fun addTlsTime(time: Long) { tlsTimes.add(time) }

    fun clear() {
        dnsTimes.clear()
        connectTimes.clear()
        tlsTimes.clear()
    }

    override fun toString(): String = "dns=$dnsTimes,connect=$connectTimes,tls=$tlsTimes"
}
