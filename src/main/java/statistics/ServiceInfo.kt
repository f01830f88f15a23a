package statistics

/** The network SDK's own id in the statistics SDKs: its events are reported under it. */
object ServiceInfo {
    const val APP_ID = 20214L
}
