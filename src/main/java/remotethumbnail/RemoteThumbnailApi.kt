package remotethumbnail

import android.net.Uri
import app.filemanager.service.StatsCallback
import app.filemanager.service.TransferService
import app.filemanager.service.UriCallback
import remotedevice.RemoteDeviceManager

/**
 * The remote computer's previews and thumbnails (Koin's TransferService): a preview is written by
 * the remote control service to the given uri, a thumbnail comes back as Base64.
 */
object RemoteThumbnailApi : TransferService {
    override fun transferUri(
        deviceId: String, filePath: String, fileUri: Uri, packageName: String,
        width: Int, height: Int, callback: UriCallback
    ) {
        RemoteDeviceManager.getFilePreview(deviceId, filePath, fileUri, packageName, width, height, callback)
    }

    override fun transferStats(deviceId: String, path: String, width: Int, height: Int, callback: StatsCallback) {
        RemoteDeviceManager.getFileThumbnails(deviceId, path, width, height, callback)
    }
}
