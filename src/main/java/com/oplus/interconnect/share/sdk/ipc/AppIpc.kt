/*
 * Sends requests to the interconnect service over IPC, in a blocking form and a callback form.
 * Both get the service interface, write the scope name and an async flag into the bundle, then
 * forward method, params and args. If no interface is available, they return a serialized
 * SealedResult carrying IPC_ERROR instead of throwing.
 */
package com.oplus.interconnect.share.sdk.ipc

import android.content.Context
import android.os.Bundle

import com.oplus.interconnect.service.IInterConnIpcInterface
import com.oplus.interconnect.share.SealedResult
import com.oplus.interconnect.share.sdk.data.ResultCode
import com.oplus.interconnect.share.sdk.logger.SdkLogger

private val logger = SdkLogger.getDefault(TAG)

/**
 * In this callback form, later results reach response; the returned bytes are only what request
 * gives back right away.
 */
fun remoteRequest(
    context: Context,
    scope: RequestScope = RequestScope.SHARE,
    method: String,
    params: String = "",
    args: ByteArray = byteArrayOf(),
    data: Bundle = Bundle(),
    response: (String, ByteArray, Bundle) -> Boolean
): ByteArray {
    val connectivity = ServiceConnectivity.create()
    val ipcInterface: IInterConnIpcInterface? = connectivity.getIpcInterface(context)
    logger.debug("remote request ---async---. ${ipcInterface != null}")
    return ipcInterface?.run {
        // These keys are written into the caller's bundle, so a passed-in Bundle is changed and
        // any existing values under these keys are overwritten.
        data.putString(KEY_SCOPE, scope.scopeName)
        data.putBoolean(KEY_IS_ASYNC, true)
        // The service answers asynchronously through this callback binder.
        data.putBinder(
            KEY_BINDER,
            connectivity.getIpcCallback { method, result, bundle ->
                response.invoke(method, result, bundle)
            }.asBinder()
        )
        request(method, params, args, data)
    } ?: SealedResult.newBuilder()
        .setResultCode(ResultCode.IPC_ERROR.value).build().toByteArray()
}

fun remoteRequest(
    context: Context,
    scope: RequestScope = RequestScope.SHARE,
    method: String,
    params: String = "",
    args: ByteArray = byteArrayOf(),
    data: Bundle = Bundle(),
): ByteArray {
    val ipcInterface: IInterConnIpcInterface? = ServiceConnectivity.create().getIpcInterface(context)
    logger.debug("remote request. ${ipcInterface != null}")
    return ipcInterface?.run {
        data.putString(KEY_SCOPE, scope.scopeName)
        // This form sets the flag to false and attaches no callback binder.
        data.putBoolean(KEY_IS_ASYNC, false)
        request(method, params, args, data)
    } ?: SealedResult.newBuilder()
        .setResultCode(ResultCode.IPC_ERROR.value).build().toByteArray()
}

/**
 * Both request forms use these bundle keys.
 */
private const val KEY_BINDER = "call_process_binder"
private const val KEY_SCOPE = "scope"
private const val KEY_IS_ASYNC = "is-async"
private const val TAG = "AppIpc"
