/*
 * Implements LocalDnsHandler, taking its logger lazily from the given NetworkClient on first
 * access.
 */
package app.dns

import netcore.Logger2
import app.network.NetworkClient

class LocalDnsResolver(
    private val heyCenter: NetworkClient
) : LocalDnsHandler {

    private val logger: Logger2 by lazy {
        heyCenter.logger
    }

    companion object {
    }
}
