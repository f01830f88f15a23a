package com.heytap.okhttp.extension.hubble.cloudconfig

/** The hubble statistics' upload settings, which the client's services hold. */
class HubbleConfigLogic {
    /** Minutes between two uploads. */
    @Volatile
    var reportIntervalTime: Long = 10L

    /** The calls kept before the first upload. */
    @Volatile
    var hubbleCacheMinSize: Int = 100
}
