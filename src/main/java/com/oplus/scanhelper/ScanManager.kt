/*
 * Holds the binding to the standard scan service and builds launch intents for each scan module.
 * Once the service connects, the interface is stored, connected is set and a listener stub is
 * registered. The stub relays total, cache and trash sizes, file count, progress, completion and
 * errors to resultListener. The callback receives onRelease after successful setup and onPrepare
 * on failure or disconnection. getJumpIntent reads none of this binding state.
 */
package com.oplus.scanhelper

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.listener.LifecycleCallback
import app.phone.PhoneManagerUtils
import com.coloros.clear.aidl.service.IScanResultAbility
import com.coloros.clear.aidl.service.IScanResultAbilityScanListener
import com.oplus.virushelper.AppScanManager
import com.coloros.clear.aidl.service.IScanResultAbilityScanListener as ScanResultCallback
import com.velvatra.common.utils.Logger

object ScanManager {

    private const val TAG = "ScanManager"

    private var resultAbility: IScanResultAbility? = null
    @JvmStatic
    private val resultListener: ScanResultCallback? = null
    private var connected: Boolean = false
    private var callback: LifecycleCallback? = null

    /**
     * Each override passes its value through unchanged; with no resultListener, the event is
     * dropped.
     */
    private var currentListener = object: IScanResultAbilityScanListener.Stub() {
        override fun onTotalSize(size: Long) {
            resultListener?.onTotalSize(size)
        }

        override fun onFileCount(count: Int) {
            resultListener?.onFileCount(count)
        }

        override fun onProgressChanged(progress: Int) {
            resultListener?.onProgressChanged(progress)
        }

        override fun onScanFinished() {
            resultListener?.onScanFinished()
        }

        override fun onCacheSize(size: Long) {
            resultListener?.onCacheSize(size)
        }

        override fun onError(errorCode: Int) {
            resultListener?.onError(errorCode)
        }

        override fun onTrashSize(size: Long) {
            resultListener?.onTrashSize(size)
        }
    }

    private val connection = ScanServiceConnection()
    internal class ScanServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logger.i(TAG, "onServiceConnected")
            try {
                resultAbility = IScanResultAbility.Stub.asInterface(service)
                connected = true
                resultAbility?.registerListener(currentListener)
                // onRelease is reached only if asInterface and registerListener both return
                // without throwing.
                callback?.onRelease()
            } catch (t: Throwable) {
                Logger.e(TAG, "onServiceConnected error ${t.message}")
                callback?.onPrepare()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.i(TAG, "onServiceDisconnected")
            connected = false
            callback?.onPrepare()
        }

    }

    /**
     * Builds an intent aimed at the phone manager package. Both "from" and "enter_from" carry
     * callPkg, and "from_sdk" marks the launch. The flags start the activity in a new task, or
     * reuse an existing instance and clear the activities above it. The action then depends on
     * module.
     */
    @JvmStatic
    fun getJumpIntent(callPkg: String, module: ScanEnum): Intent {
        Logger.i(TAG, "getJumpIntent")
        var intent = Intent()
        intent.setPackage(PhoneManagerUtils.getPhoneManagerPackage(null))
        intent.putExtra("from", callPkg)
        intent.putExtra("enter_from", callPkg)
        intent.putExtra("from_sdk", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        when(module) {
            ScanEnum.TRASH_CLEAR -> {
                intent.setAction("oplus.intent.action.CLEAR_MAIN_ACTIVITY")
            }
            ScanEnum.UNUSED_APP -> {
                intent.setAction("oplus.intent.action.APP_CLEAR_ACTIVITY")
                // Only the unused-app screen receives this extra naming the remote clear entry.
                intent.putExtra("key_enter_app_clear_from", "from_remote_clear")
            }
            ScanEnum.SYSTEM_OPT -> {
                intent.setAction("oplus.intent.action.SYSTEM_OPT_BOOST_ACTIVITY")
            }
            ScanEnum.AUTO_OPT -> {
                intent.setAction("oplus.intent.action.PHONE_MANAGER_MAIN_ACTIVITY")
            }
            ScanEnum.VIRUS_SCAN -> {
                // The intent built above is replaced, not modified: its package, extras and flags
                // are dropped, and whatever createScanIntent returns is used as it stands.
                intent =  AppScanManager.createScanIntent(callPkg)
            }
            ScanEnum.DEEP_PHOTO -> {
                intent.setAction("oplus.intent.action.PHOTO_CLEAR_ACTIVITY")
            }
            ScanEnum.DEEP_VIDEO -> {
                intent.setAction("oplus.intent.action.VIDEO_CLEAR_ACTIVITY")
            }
            else -> {}
        }

        return intent
    }
}
