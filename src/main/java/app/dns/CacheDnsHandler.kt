package app.dns

/** The network client's cache host-lookup step, as a plug-in point of the SDK. */
interface CacheDnsHandler
