package converter

import app.state.DeviceState2
import app.state.FileInfo2
import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteFileInfoInternal
import remotebean.DeviceInfo2

/**
 * Turns what the remote control service reports into the app's types: devices into DeviceState2,
 * files into FileInfo2, and the service's result codes into the page's error codes (0 success,
 * 8 service unavailable, 9 not supported, 14 wrong password, 1 any other failure).
 */
object FileInfoConverter {
    fun toDeviceStates(list: List<DeviceInfo2>): List<DeviceState2> = list.map {
        DeviceState2().apply {
            deviceId = it.deviceId
            deviceName = it.deviceName
            state = it.deviceState
            deviceType = it.deviceType
        }
    }

    fun toErrorCode(code: Int): Int = when (code) {
        1000 -> 0
        1002 -> 8
        1003 -> 9
        5202 -> 14
        else -> 1
    }

    fun toFileInfos(list: List<RemoteFileInfoInternal>): List<FileInfo2> = list.map {
        FileInfo2().apply {
            name = it.name
            path = it.path ?: ""
            alias = it.alias
            folderFileNum = it.fileNum
            isFolder = it.isDirectory
            createTime = it.creationDate
            modifyTime = it.modificationDate
            accessTime = it.lastOpenedDate
            audioChannels = it.audioChannels
            duration = it.videoDuration.toLong()
            fileSize = it.size
            picWidth = it.width
            picHeight = it.height
            remoteId = it.id
        }
    }

    fun convert(list: List<RemoteFileInfoInternal>): List<FileInfo2> = toFileInfos(list)
}
