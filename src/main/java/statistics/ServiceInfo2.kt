package statistics

/** The network SDK's statistics helper. */
class ServiceInfo2 {
    companion object {
        /** The statistics app code the network SDK reports under. */
        const val APP_CODE = 20214
    }
}
