package app.dns

/** The network client's prefetch host-lookup step, as a plug-in point of the SDK. */
interface PrefetchDnsHandler
