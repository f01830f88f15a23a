package listener

/**
 * Told by DFMManager when the connection status to the other device changes (status 2 connected,
 * 3 files ready), and when the connection comes or goes.
 */
interface StatusListener {
    fun onStatusChanged(lastStatus: Int, status: Int)

    fun onConnectionChanged(connected: Boolean)
}
