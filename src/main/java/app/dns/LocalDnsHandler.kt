package app.dns

/** The network client's local host-lookup step, as a plug-in point of the SDK. */
interface LocalDnsHandler
