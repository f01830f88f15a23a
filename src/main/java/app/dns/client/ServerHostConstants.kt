package app.dns.client

/** The headers every request to the HTTP DNS server carries. */
object ServerHostConstants {
    /** The GSLB command header sent to the server: DEFAULT asks for the plain answer. */
    enum class GslbHeader(private val header: String, private val value: String) {
        DEFAULT("TAP-GSLB-CMD", "0");

        fun headerName() = header

        fun headerValue() = value
    }
}
