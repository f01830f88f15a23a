package app.evsatix

/**
 * Told when the connection to the removable-app restore service opens and when it closes.
 */
interface EvsaTixConnectionListener {
    fun onOpen()

    fun onClose()
}
