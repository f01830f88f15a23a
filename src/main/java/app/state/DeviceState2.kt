package app.state

/**
 * A remote device as the remote-device service reports it: its id and name, its connection state
 * (0 disconnected, 1 connecting, 2 connected), its type and link, and the size the home page sorts
 * devices by.
 */
class DeviceState2 {
    var deviceId: String? = null
    var deviceName: String? = null
    var state: Int = 0
    var deviceType: Int = 0
    var linkType: Int = 0
    var size: Long = 0L

    override fun toString(): String =
        "DeviceState2(deviceId=$deviceId, deviceName=$deviceName, state=$state, deviceType=$deviceType, size=$size)"
}
