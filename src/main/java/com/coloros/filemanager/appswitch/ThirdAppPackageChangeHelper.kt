/*
 * Listens for package add, replace, remove, change and data-clear broadcasts and reacts to the
 * results its receiver reports through onOperationResult. A receiver is created and registered at
 * most once, on the given context or, on API 33 and later when requested, on the application
 * context. The choice is remembered so unregistration uses the same context. When built with a
 * Lifecycle, an Activity owner registers in onCreate and unregisters in onDestroy. Operation 2 for
 * one specific package schedules a delayed data sync, and operation 1 re-initialises the
 * app-switch setup.
 */
package com.coloros.filemanager.appswitch

import android.app.Activity
import android.content.Context
import android.content.Intent.ACTION_PACKAGE_ADDED
import android.content.Intent.ACTION_PACKAGE_CHANGED
import android.content.Intent.ACTION_PACKAGE_DATA_CLEARED
import android.content.Intent.ACTION_PACKAGE_REMOVED
import android.content.Intent.ACTION_PACKAGE_REPLACED
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.coloros.filemanager.appswitch.util.DataSyncUtil
import com.coloros.filemanager.appswitch.util.InitHelper
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.LazyResolver
import dmp.DmpSearchApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ThirdAppPackageChangeHelper(lifecycle: Lifecycle? = null)
    : DefaultLifecycleObserver,
        ThirdAppPackageChangeReceiver.PackageOperationListener {
    companion object {
        private const val TAG = "ThirdAppPackageChangeHelper"
        private const val COMPONENT_SAFE_PERMISSION = "oppo.permission.OPPO_COMPONENT_SAFE"
    }

    private var receiver: ThirdAppPackageChangeReceiver? = null
    /**
     * Records which context registered the receiver, so unregisterReceiver calls unregister on
     * that same context.
     */
    private var registeredOnApplication = false

    init {
        lifecycle?.addObserver(this)
        Log.i(TAG, "init lifecycle $lifecycle")
    }

    override fun onOperationResult(operation: Int, packageName: String) {
        Log.i(
            TAG,
            "onPackageChanged, operation $operation, packageName $packageName"
        )
        // The sync waits 10 seconds on GlobalScope's default dispatcher before calling
        // DataSyncUtil. It then resolves DmpSearchApi lazily, and a null resolution skips the
        // switch update.
        if (operation == 2 && packageName.contentEquals("com.oplus.dmp")) {
            GlobalScope.launch {
                delay(10_000)
                Log.i(
                    TAG,
                    "onPackageChanged doSyncDataBetweenDmpAndFileManager "
                )
                DataSyncUtil.onSyncDataMethodCalled(MyApplication.getContext())
                val dortaVanApi: DmpSearchApi? = LazyResolver.injectFactory()
                dortaVanApi?.checkAndUpdateSwitchSpToDmp()
            }
        } else if (operation == 1) {
            // Operation 1 marks the app not ready and resets InitHelper before re-running
            // initDmpAndAppSwitch, so setup starts from a cleared status.
            MyApplication.setReady(false)
            InitHelper.resetStatus()
            AppSwitchManager.initDmpAndAppSwitch(true)
        }
    }

    fun registerAppReceiver(context: Context) {
        registerReceiver2(context, true)
    }

    fun registerReceiver2(context: Context, useApplcation: Boolean = false) {
        Log.i(TAG, "registerReceiver START, receiver $receiver useApplcation $useApplcation")
        // Calls made while a receiver already exists do nothing, which keeps the registration
        // single.
        if (receiver == null) {
            val intentFilter = IntentFilter().apply {
                addAction(ACTION_PACKAGE_REPLACED)
                addAction(ACTION_PACKAGE_ADDED)
                addAction(ACTION_PACKAGE_REMOVED)
                addAction(ACTION_PACKAGE_CHANGED)
                addAction(ACTION_PACKAGE_DATA_CLEARED)
                addDataScheme("package")
            }
            receiver = ThirdAppPackageChangeReceiver().apply {
                setListener(this@ThirdAppPackageChangeHelper)
            }
            // The application-context path is taken only when useApplcation is true and the device
            // runs API 33 or later, and that overload passes RECEIVER_EXPORTED. Both paths require
            // senders to hold COMPONENT_SAFE_PERMISSION.
            registeredOnApplication = useApplcation && AndroidVersionChecks.isAtLeastApi33Sdk()
            if (registeredOnApplication) {
                // Register on the application context with an explicit export flag
                context.applicationContext.registerReceiver(
                    receiver, intentFilter, COMPONENT_SAFE_PERMISSION, null,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(
                    receiver, intentFilter, COMPONENT_SAFE_PERMISSION, null
                )
            }
            Log.i(TAG, "registerReceiver")
        }
        Log.i(TAG, "registerReceiver END")
    }

    fun unregisterReceiver(context: Context) {
        receiver?.let {
            (if (registeredOnApplication) context.applicationContext else context).unregisterReceiver(it)
            // Detaching the listener and clearing the field stop further callbacks and let
            // registerReceiver2 register again later.
            receiver?.setListener(null)
            receiver = null
            Log.i(TAG, "unRegistReceiver")
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Only Activity owners register here, and they use their own context rather than the
        // application context.
        if (owner is Activity) {
            Log.i(TAG, "onCreate")
            registerReceiver2(owner)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (owner is Activity) {
            Log.i(TAG, "onDestroy")
            unregisterReceiver(owner)
        }
    }
}
