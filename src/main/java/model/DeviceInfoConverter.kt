package model

import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteDeviceInternal
import remotebean.DeviceInfo2

/** Turns the devices the remote control service reports into the SDK's DeviceInfo2. */
object DeviceInfoConverter {
    fun convert(devices: List<RemoteDeviceInternal>): List<DeviceInfo2> = devices.map {
        DeviceInfo2(
            deviceId = it.deviceId,
            deviceName = it.name,
            deviceState = it.deviceState,
            deviceType = it.deviceType,
            accountId = it.deviceCode,
            devicePassword = it.devicePassword,
            remoteDeviceId = it.remoteDeviceId,
            deviceDegree = it.sameAccount,
        )
    }
}
