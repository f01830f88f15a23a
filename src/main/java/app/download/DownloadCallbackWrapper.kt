/*
 * Turns remote transfer callbacks and device-list updates into calls on one ChangeListener. Each
 * file's last reported state is kept in progressMap so later progress for that path can be
 * skipped. Overall progress goes on only when it rises. bindDevice must run first so onUpdated
 * knows which device to watch. When that device leaves state 2, disconnectAction reports the loss
 * and clears the listener, after which the callback?. calls do nothing.
 */
package app.download

import app.filemanager.service.ChangeListener
import app.filemanager.service.ListCallback
import app.state.DeviceState2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.RunOnceRunnable
import com.oplus.remotecontrol.remotecontrolsdk.callback.TransferCallback
import java.util.concurrent.ConcurrentHashMap
import remotedevice.RemoteDeviceManager

class DownloadCallbackWrapper(
    var callback: ChangeListener?
) : TransferCallback, ListCallback {

    /**
     * Maps a file path to its last reported state: 1 running, 2 finished, 3 disconnected.
     */
    val progressMap = ConcurrentHashMap<String, Int>()

    override fun onFileProgress(path: String?, singleProgress: Long, oneSize: Long) {
        FileLogger.debugWithTag("DownloadFileCallbackWrapper","onProgressEachFile: path:$path -> $singleProgress/$oneSize isConnected:$isConnected")
        // A path not seen before defaults to 1, so its first update is never skipped.
        val progress = progressMap.getOrDefault(path.orEmpty(), 1)
        if(ChangeListener.Companion.isTypeTwo(progress)){
            return
        }
        if(ChangeListener.Companion.isTypeThree(progress)){
            return
        }
        // 1: in progress, 2: finished, 3: device no longer connected
        val state = if (singleProgress == oneSize) {
            2
        } else if (!isConnected) {
            3
        } else {
            1
        }
        progressMap[path.orEmpty()] = state
        callback?.onProgress(
            path,
            state,
            if (singleProgress == oneSize) 100.0f else (singleProgress * 1.0f / oneSize * 100).toFloat()
        )
    }

    /**
     * Starts at -1 so a first progress of 0 still gets through.
     */
    private var lastProgress = -1

    override fun onTransferError(progress: Int) {
        FileLogger.debugWithTag("DownloadFileCallbackWrapper","onProgress: $progress last:$lastProgress isConnected:$isConnected")
        if (!isConnected) {
            // report the disconnect instead of the progress
            disconnectAction.run()
            return
        }
        // Only strictly rising values are forwarded: 30 then 20 drops the 20.
        if (lastProgress < progress) {
            lastProgress = progress
            callback?.onStateChanged(progress)
        }
    }

    private var isConnected = true
    private var connectId: String = ""

    /**
     * Shared by onTransferError and onUpdated; clearing callback afterwards stops every later
     * report.
     */
    val disconnectAction by lazy {
        RunOnceRunnable {
            callback?.onRangeChanged(1, 1002)
            callback = null
        }
    }

    fun bindDevice(deviceId: String) {
        connectId = deviceId
        RemoteDeviceManager.addDeviceListener(this)
    }

    /** The download task started (state 1); the listener hears it as a state change. */
    fun notifyStateChanged(state: Int) {
        callback?.onStateChanged(state)
    }

    override fun onResult(errorCode: Int) {
        FileLogger.debugWithTag(
            "DownloadFileCallbackWrapper",
            "onResult: $errorCode isConnect:$isConnected"
        )
        // The error code is passed through unchanged as the second argument.
        callback?.onRangeChanged(1, errorCode)
    }

    override fun onLoaded(deviceList: MutableList<DeviceState2>) {

    }

    override fun onUpdated(deviceList: MutableList<DeviceState2>) {
        var state2: DeviceState2? = null
        // Entries without a deviceId are skipped; if several match, the last one wins.
        for (deviceState2 in deviceList) {
            deviceState2.deviceId?.let {
                if (it == connectId) { state2 = deviceState2 }
            }
        }
        state2?.let {
            // Only state 2 counts as connected. If the bound device is missing from the list,
            // isConnected keeps its old value.
            isConnected = (it.state == 2)
            FileLogger.debugWithTag(
                "DownloadFileCallbackWrapper",
                "onDeviceUpdate status:${it.state} isConnected:$isConnected"
            )
            if (!isConnected) {
                disconnectAction.run()
            }
        }
    }

    override fun onRemoved(deviceList: MutableList<DeviceState2>) {
    }
    companion object
}
