/*
 * Binder callback for remove-file replies: it relays the result_code of a "remove_remote_file"
 * reply to the assigned StatusMessageCallback and ignores other keys.
 */
package com.oplus.remotecontrol.remotecontrolsdk

import android.os.Bundle
import com.oplus.remotecontrol.remotecontrolsdk.callback.IResultCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.StatusMessageCallback
import util.RemoteLogger

class RemoveFileResultCallback: IResultCallback.Stub() {

    /**
     * Must be assigned before the service replies; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: StatusMessageCallback

    override fun onResult(key: String?, tag: String?, result: Bundle?) {
        RemoteLogger.info("RemoteControlServiceManager", "IResultCallback method$key Bundle $result")
        when (key) {
            "remove_remote_file" -> {
                val resultCode =
                    result?.getInt("result_code")
                if (resultCode != null) {
                    callback.onStatusMessage(resultCode, null)
                }
            }
        }
    }
}
