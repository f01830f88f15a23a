package remotebean

/**
 * A remote computer as the remote control service lists it. accountId is the device code the
 * user connects with, deviceDegree is 1 when the computer uses the same account as the phone.
 */
data class DeviceInfo2(
    var deviceId: String? = null,
    var deviceName: String? = null,
    var deviceState: Int = 0,
    var deviceType: Int = 0,
    var accountId: String? = null,
    var devicePassword: String? = null,
    var remoteDeviceId: String? = null,
    var deviceDegree: Int = 0,
)
