/*
 * Implements FileOperations by forwarding each call either to MockRomoteDeviceManager or to
 * RemoteDeviceManager. The target is chosen on every call by the useMock flag. Because the flag is
 * read each time and not fixed at init, a callback added under one setting reaches the same
 * manager on removal only if the flag is unchanged. On the real path most operations map to
 * differently named manager methods. isAvailable, getPath and copyFile ignore the flag and always
 * use RemoteDeviceManager.
 */
package remotedevice

import android.app.Activity
import android.content.Context
import com.oplus.filemanager.remotedevice.mock.MockRomoteDeviceManager
import app.filemanager.service.ChangeListener
import app.filemanager.service.FileOperations
import app.filemanager.service.ListCallback
import app.filemanager.service.RangeCallback
import app.filemanager.service.RootPathResult
import app.filemanager.service.SelectionCallback
import app.state.DeviceState2
import app.state.FileInfo2

object RemoteDeviceApi : FileOperations {
    // When set, calls go to the mock manager instead of the real device manager
    var useMock = false
    /**
     * Real path passes all arguments unchanged to RemoteDeviceManager.getFileList.
     */
    override fun startTransfer(deviceId: String, dirpath: String, size: Long, type: Int, callback: SelectionCallback) {
        if (useMock) {
            MockRomoteDeviceManager.startTransfer(deviceId, dirpath, size, type, callback)
        } else {
            RemoteDeviceManager.getFileList(deviceId, dirpath, size, type, callback)
        }
    }

    /**
     * Answers from RemoteDeviceManager.isSameAccount even when useMock is set, and a null id is
     * passed on as is.
     */
    override fun isAvailable(deviceId: String?): Boolean {
        return RemoteDeviceManager.isSameAccount(deviceId)
    }

    /**
     * Real path reports whether the device's file channel is occupied.
     */
    override fun isLocked(deviceId: String): Boolean {
        if (useMock) {
            return MockRomoteDeviceManager.isLocked(deviceId)
        }
        return RemoteDeviceManager.isFileChannelOccupied(deviceId)
    }

    /**
     * Real path registers the callback as a device listener.
     */
    override fun addListCallback(callback: ListCallback) {
        if (useMock) {
            MockRomoteDeviceManager.addListCallback(callback)
        } else {
            RemoteDeviceManager.addDeviceListener(callback)
        }
    }

    override fun destroy() {
        if (useMock) {
            MockRomoteDeviceManager.destroy()
        } else {
            RemoteDeviceManager.destroy()
        }
    }

    override fun disconnect() {
        if (useMock) {
            MockRomoteDeviceManager.disconnect()
        } else {
            RemoteDeviceManager.disconnect()
        }
    }

    override fun queryFiles(deviceId: String, path: String?, offset: Int, count: Int): List<FileInfo2> {
        if (useMock) {
            return MockRomoteDeviceManager.queryFiles(deviceId, path, offset, count)
        }
        return RemoteDeviceManager.searchFiles(deviceId, path, offset, count)
    }

    /**
     * Real path maps to resumeTransfer, and a null callback is passed through.
     */
    override fun queryCount(deviceId: String, type: Int, callback: RangeCallback?) {
        if (useMock) {
            MockRomoteDeviceManager.queryCount(deviceId, type, callback)
        } else {
            RemoteDeviceManager.resumeTransfer(deviceId, type, callback)
        }
    }

    /**
     * Real path connects to the device using the given activity.
     */
    override fun openFile(activity: Activity, deviceId: String) {
         if (useMock) {
            MockRomoteDeviceManager.openFile(activity, deviceId)
        } else {
            RemoteDeviceManager.connectDevice(activity, deviceId)
        }
    }

    /**
     * Real path maps to cancelTransfer with the same arguments.
     */
    override fun requestSize(deviceId: String, type: Int, callback: RangeCallback?) {
        if (useMock) {
            MockRomoteDeviceManager.requestSize(deviceId, type, callback)
        } else {
            RemoteDeviceManager.cancelTransfer(deviceId, type, callback)
        }
    }

    /**
     * Returns the manager's Int result unchanged, which comes from downloadFiles on the real path.
     */
    override fun startBatch(deviceId: String, downloadFilePaths: List<String>, savePath: String, listener: ChangeListener?): Int {
        if (useMock) {
            return MockRomoteDeviceManager.startBatch(deviceId, downloadFilePaths, savePath, listener)
        } else {
            return RemoteDeviceManager.downloadFiles(deviceId, downloadFilePaths, savePath, listener)
        }
    }

    override fun init(context: Context) {
        if (useMock) {
            MockRomoteDeviceManager.init(context)
        } else {
            RemoteDeviceManager.init(context)
        }
    }

    /**
     * Real path starts the manager's instruction activity from the given activity.
     */
    override fun bindActivity(activity: Activity) {
        if (useMock) {
            MockRomoteDeviceManager.bindActivity(activity)
        } else {
            RemoteDeviceManager.startInstructionActivity(activity)
        }
    }

    /**
     * Real path maps to getUserPath, passing refresh through.
     */
    override fun getCurrentLinkedUserPath(deviceId: String?, refresh: Boolean): RootPathResult {
        if (useMock) {
            return MockRomoteDeviceManager.getCurrentLinkedUserPath(deviceId, refresh)
        } else {
            return RemoteDeviceManager.getUserPath(deviceId, refresh)
        }
    }

    override fun removeListCallback(callback: ListCallback) {
        if (useMock) {
            MockRomoteDeviceManager.removeListCallback(callback)
        } else {
            RemoteDeviceManager.removeDeviceListener(callback)
        }
    }

    /**
     * Real path maps to pauseTransfer with the same arguments.
     */
    override fun refreshSize(deviceId: String, type: Int, callback: RangeCallback?) {
        if (useMock) {
            MockRomoteDeviceManager.refreshSize(deviceId, type, callback)
        } else {
            RemoteDeviceManager.pauseTransfer(deviceId, type, callback)
        }
    }

    /**
     * Always returns RemoteDeviceManager's device code, whatever useMock is set to.
     */
    override fun getPath(deviceId: String): String {
        return RemoteDeviceManager.getDeviceCode(deviceId)
    }

    /**
     * Real path hands the callback to queryDeviceList, which delivers a list of DeviceState2.
     */
    override fun setProgressListener(callback: (List<DeviceState2>) -> Unit) {
        if (useMock) {
            MockRomoteDeviceManager.setProgressListener(callback)
        } else {
            RemoteDeviceManager.queryDeviceList(callback)
        }
    }

    /**
     * Real path opens the manager's password page, passing a possibly null passwd.
     */
    override fun grantPermission(context: Context, passwd: String?) {
        if (useMock) {
            MockRomoteDeviceManager.grantPermission(context, passwd)
        } else {
            RemoteDeviceManager.jumpToPasswordPage(context, passwd)
        }
    }

    /**
     * Always connects through RemoteDeviceManager with the password, and the callback receives the
     * Int result.
     */
    override fun copyFile(deviceId: String, passwd: String, callback: (Int) -> Unit) {
        RemoteDeviceManager.connectDeviceWithPassword(deviceId, passwd, callback)
    }

    override fun getSettings(): DeviceState2? {
        if (useMock) {
            return MockRomoteDeviceManager.getSettings()
        }
        return RemoteDeviceManager.getCurrentDevice()
    }

}
