/*
 * Implements the Share interface for an Android app. Availability is decided by the device brand
 * and by meta data declared in the accessory package. on and off build a ShareRegisterParams
 * protobuf that identifies this client, send it through remoteRequest on a single background
 * thread, and wrap the returned SealedResult code in a TaskResult. Registration also passes a
 * response lambda that turns onShareAgentFound events into ShareAgentImpl objects for the caller's
 * callback. getSharedData decodes the protobuf bytes carried by an incoming intent into SDK data
 * classes.
 */
package com.oplus.interconnect.share.sdk.impl

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.TransactionTooLargeException
import com.oplus.interconnect.share.InternalShareAgentClient
import com.oplus.interconnect.share.InternalSharedData
import com.oplus.interconnect.share.InternalSharedRecord
import com.oplus.interconnect.share.SealedResult
import com.oplus.interconnect.share.ShareAgentEvent
import com.oplus.interconnect.share.ShareRegisterParams
import com.oplus.interconnect.share.sdk.Share
import com.oplus.interconnect.share.sdk.ShareEventCallback
import com.oplus.interconnect.share.sdk.data.ResultCode
import com.oplus.interconnect.share.sdk.data.ShareEvent
import com.oplus.interconnect.share.sdk.data.SharedData
import com.oplus.interconnect.share.sdk.data.SharedRecord
import com.oplus.interconnect.share.sdk.data.TaskResult
import com.oplus.interconnect.share.sdk.data.toMimeType
import com.oplus.interconnect.share.sdk.ipc.ServiceConnectivity
import com.oplus.interconnect.share.sdk.ipc.remoteRequest
import com.oplus.interconnect.share.sdk.logger.SdkLogger
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class ShareClientImpl(
    private val context: Context,
) : Share {
    private val logger = SdkLogger.getDefault("ShareClient")
    /**
     * With a single thread, on and off requests run one at a time, in the order they are
     * submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Compared case-insensitively against Build.BRAND, so a brand reported as "oneplus" still
     * matches "OnePlus".
     */
    private val brandList = listOf("OPPO", "OnePlus", "realme")
    override fun isTapShareAvailable(): Boolean {
        return checkTapShareSupport()
    }

    override fun on(event: ShareEvent, callback: ShareEventCallback): CompletableFuture<TaskResult> {
        return CompletableFuture.supplyAsync(
            { ipcRequestOn(event, callback) },
            executor
        )
    }

    @SuppressLint("NewApi")
    override fun off(event: ShareEvent): CompletableFuture<TaskResult> {
        return CompletableFuture.supplyAsync(
            { ipcRequestOff(event) },
            executor
        )
    }

    override fun getSharedData(intent: Intent): SharedData? {
        // Returns null when the intent has no "share_data" extra and also when parsing fails, so
        // callers never see an exception from here.
        val rawData = intent.getByteArrayExtra("share_data")
        // Interpolating a ByteArray prints its type and identity hash, not its contents.
        logger.debug("getSharedData: $rawData")
        return rawData?.let {
            try {
                toSharedData(rawData)
            } catch (e: Exception) {
                logger.error("getSharedData: ${e.message}")
                null
            }
        }
    }

    private fun ipcRequestOff(event: ShareEvent): TaskResult {
        try {
            val request = ShareRegisterParams.newBuilder()
                .setClient(buildClient())
                .setEvent(event.value)
                .build()
            // Failures of the remote call come back as a SealedResult code, so only errors from
            // building the request or from unbinding reach the outer catch.
            val sealedResult = catchAuthorityExp {
                remoteRequest(
                    context = context,
                    method = "unregisterShareAgent",
                    args = request.toByteArray(),
                    data = Bundle()
                )
            }
            logger.debug("sealedResult: ${sealedResult.resultCode}")
            // Unbinding runs after the unregister request, whatever result code it returned.
            ServiceConnectivity.create().unbind(context)
            return TaskResult(sealedResult.resultCode)
        } catch (e: Exception) {
            logger.error("ipcRequestOff: ${e.message}")
            return TaskResult(ResultCode.INTERNAL_ERROR.value)
        }
    }

    @SuppressLint("NewApi")
    private fun ipcRequestOn(event: ShareEvent, callback: ShareEventCallback): TaskResult {
        logger.info("on")
        try {
            // Registration is refused before any IPC when the device is unsupported; off does not
            // make this check.
            if (!checkTapShareSupport()) {
                return TaskResult(ResultCode.UNAVAILABLE_ERROR.value)
            }
            val request = ShareRegisterParams.newBuilder()
                .setClient(buildClient())
                .setEvent(event.value)
                .build()

            // The lambda is sent along with the registration request so that agent events can be
            // delivered to the callback later.
            val onResponse = buildSuperShareOnResponse(callback)
            val sealedResult = catchAuthorityExp {
                remoteRequest(
                    context = context,
                    method = "registerShareAgent",
                    args = request.toByteArray(),
                    data = Bundle(),
                    response = onResponse
                )
            }
            logger.debug("sealedResult: ${sealedResult.resultCode}")
            return TaskResult(sealedResult.resultCode)
        } catch (e: Exception) {
            logger.error("ipcRequestOn: ${e.message}")
            return TaskResult(ResultCode.INTERNAL_ERROR.value)
        }
    }

    /**
     * TransactionTooLargeException, raised when the payload exceeds the Binder transaction limit,
     * becomes PARAMETER_ERROR. Any other exception, including a failure in SealedResult.parseFrom,
     * becomes INTERNAL_ERROR. The narrower catch must stay first because
     * TransactionTooLargeException is itself an Exception.
     */
    private fun catchAuthorityExp(block: () -> ByteArray): SealedResult {
        return try {
            SealedResult.parseFrom(block.invoke())
        } catch (e: TransactionTooLargeException) {
            logger.error("TransactionTooLargeException： $e")
            SealedResult.newBuilder()
                .setResultCode(ResultCode.PARAMETER_ERROR.value)
                .build()
        } catch (error: Exception) {
            logger.error("not support share $error")
            SealedResult.newBuilder()
                .setResultCode(ResultCode.INTERNAL_ERROR.value)
                .build()
        }
    }

    /**
     * on and off on the same instance send the same agent id, because clientId is taken from this
     * object's identity hash; appName may be an empty string.
     */
    private fun buildClient(): InternalShareAgentClient {
        return InternalShareAgentClient.newBuilder()
            .setAgentId(clientId)
            .setPkg(packageName)
            .setPid(Process.myPid())
            .setAppName(localAppName)
            .build()
    }

    private fun buildSuperShareOnResponse(callback: ShareEventCallback): (
        method: String,
        data: ByteArray,
        extras: Bundle,
    ) -> Boolean {
        // The extras bundle is ignored, and the lambda returns true even for unknown methods and
        // mismatched event types. An exception thrown by ShareAgentEvent.parseFrom propagates out
        // of the lambda.
        return { method, data, _ ->
            logger.info("receive event callback: $method")
            if (method == "onShareAgentFound") {
                val agentFound = ShareAgentEvent.parseFrom(data)
                if (agentFound.type != ShareAgentEvent.EventType.AGENT_FOUND) {
                    logger.error("agent event error: ${agentFound.type}")
                } else {
                    val agent = agentFound.client
                    callback.onAgentFound(
                        ShareAgentImpl(
                            context,
                            agent.agentId,
                            agent.pkg,
                            agent.pid,
                            agent.appName
                        )
                    )
                }
            } else {
                logger.warning("unknown callback method")
            }
            true
        }
    }

    /**
     * The brand check runs first, so the package manager is queried only on a matching brand.
     */
    private fun checkTapShareSupport(): Boolean {
        return when {
            !checkDeviceBrand() -> {
                logger.error("device brand not support")
                false
            }

            !checkMetaData() -> {
                logger.error("meta data not exist")
                false
            }

            else -> true
        }
    }

    private fun checkDeviceBrand(): Boolean {
        return brandList.any { Build.BRAND.equals(it, true) }
    }

    /**
     * True only when the accessory package is installed and its application meta data contains the
     * key. A missing package throws NameNotFoundException, which the catch turns into false.
     */
    private fun checkMetaData(): Boolean {
        return try {
            val ai = context.packageManager.getApplicationInfo(
                "com.heytap.accessory",
                PackageManager.GET_META_DATA
            )
            ai.metaData != null &&
                    ai.metaData.containsKey("oplus_interconnect_share")
        } catch (e: Exception) {
            false
        }
    }

    private val packageName: String get() = context.packageName

    /**
     * System.identityHashCode stays constant for this object's lifetime, but it is not guaranteed
     * to be unique across objects.
     */
    private val clientId: String get() = System.identityHashCode(this).toString()

    /**
     * Falls back to an empty app name, so a label lookup failure never blocks building the client.
     */
    private val localAppName: String get() = try {
        context.packageManager.getApplicationLabel(context.applicationInfo).toString()
    } catch (e: Exception) {
        logger.error("get app name error, ${e.message}")
        ""
    }

    /**
     * Repeated protobuf fields are copied into mutable lists, and each record is converted in
     * order by toShareRecord.
     */
    private fun toSharedData(record: ByteArray): SharedData {
        val data = InternalSharedData.parseFrom(record)
        return SharedData(
            data.recordsList.map { toShareRecord(it) }.toMutableList(),
            data.packageNamesList.toMutableList(),
            data.name,
            data.isReShare
        )
    }

    /**
     * The record type becomes a MIME type through toMimeType, and the extras message is carried as
     * its serialized bytes.
     */
    private fun toShareRecord(record: InternalSharedRecord): SharedRecord {
        return SharedRecord(
            record.type.toMimeType(),
            record.content,
            record.uri,
            record.extras.toByteArray()
        )
    }
}
