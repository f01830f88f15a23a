/*
 * Implements the SDK's connection-service client by turning each call into an AppIpc.remoteRequest
 * under a RequestScope (DISCOVERY, CONNECTION or DEVICE_MANAGER) and decoding the protobuf
 * SealedResult that comes back. Inputs are first built into protobuf messages such as discovery,
 * pairing, holding, model-id and listener params. Replies are handled in one of three ways: they
 * are returned synchronously, they complete a CompletableFuture from inside the IPC callback, or
 * they stream events that handleEvents routes to the caller's callback. Listeners, the discovery
 * agent and the device-list requests are keyed by identityHash, so a start or register call and
 * its matching stop or unregister call must go through the same instance. A failed result becomes
 * a ServerRemoteException, is replaced by a default value, or is only logged.
 */
package com.oplus.pantaconnect.sdk.connectionservice.connection

import android.os.Bundle
import android.os.Process
import globaldevice.DeviceDiscoveryArgs
import globaldevice.DiscoverabilityParams
import globaldevice.DisplayDeviceListProto
import globaldevice.DisplayDeviceProto
import globaldevice.FileBean
import com.google.protobuf.Int32Value
import com.google.protobuf.StringValue
import com.oplus.pantaconnect.agents.AgentEvent
import com.oplus.pantaconnect.agents.DiscoveryParams
import com.oplus.pantaconnect.agents.ExtensionArgs
import com.oplus.pantaconnect.agents.InternalAgentClient
import com.oplus.pantaconnect.agents.Role
import com.oplus.pantaconnect.connection.ConnectionHoldingParams
import com.oplus.pantaconnect.connection.GetConnectionListParams
import com.oplus.pantaconnect.connection.GetModelIdResUriParams
import com.oplus.pantaconnect.connection.GlobalDeviceConnectionEvent
import com.oplus.pantaconnect.connection.GlobalDeviceConnectionItem
import com.oplus.pantaconnect.connection.InternalPairAction
import com.oplus.pantaconnect.connection.P2PPhysicalEvent
import com.oplus.pantaconnect.connection.P2PPhysicalSupportedResult
import com.oplus.pantaconnect.connection.PairActionParams
import com.oplus.pantaconnect.sdk.DeviceType
import com.oplus.pantaconnect.sdk.PlatformInitialization
import com.oplus.pantaconnect.sdk.RequestScope
import com.oplus.pantaconnect.sdk.ResultCode
import com.oplus.pantaconnect.sdk.SealedResult
import com.oplus.pantaconnect.sdk.connection.ConnectionType
import com.oplus.pantaconnect.sdk.connection.toConnectType
import com.oplus.pantaconnect.sdk.exception.SdkException
import com.oplus.pantaconnect.sdk.exception.ServerRemoteException
import com.oplus.pantaconnect.sdk.impl.AgentsRegister
import com.oplus.pantaconnect.sdk.impl.getAgentRegister
import com.oplus.pantaconnect.sdk.impl.toStrategyType
import com.oplus.pantaconnect.sdk.ipc.AppIpc
import com.oplus.pantaconnect.sdk.logger.SdkLogger
import java.util.concurrent.CompletableFuture

/**
 * ConnectionServiceClients implementation
 */
internal class ConnectionServiceClientsImpl(
    private val agentsRegister: AgentsRegister = getAgentRegister()
): ConnectionServiceClients {

    private val logger: SdkLogger =
        SdkLogger.getDefault("ConnectionServiceClientsImpl")

    /**
     * Scope used by registerDisplayDeviceStateListener, unregisterDisplayDeviceStateListener and
     * stopGlobalDeviceDiscovery; it starts as DISCOVERY, while the other calls pass their scope
     * directly.
     */
    private var requestScope: RequestScope = RequestScope.DISCOVERY

    /**
     * 根据 GlobalDeviceConnectionEvent 事件的类型触发对应的回调函数
     */
    private fun handleEvents(
        callback: GlobalDeviceConnectionCallback,
        event: GlobalDeviceConnectionEvent
    ) {
        // Only CONNECTION_INIT, CONNECTION_SUCCESS and CONNECTION_FAIL reach the callback; any
        // other type, such as a QR_CODE_INFO_REQUEST arriving in advertise mode of
        // startGlobalDeviceAdvertising, is logged and dropped.
        logger.info("--GlobalDeviceConnectionCallback-- receive global device event: ${event.type}")
        when (event.type) {
            GlobalDeviceConnectionEvent.EventType.CONNECTION_INIT -> {
                // Init carries only the device: the event's displayDevice bytes are parsed as a
                // DisplayDeviceProto and converted by DisplayDeviceExtension.
                val device = DisplayDeviceExtension.toDisplayDevice(DisplayDeviceProto.parseFrom(event.displayDevice))
                logger.debug("GlobalDeviceConnectionCallback, init: $device")
                callback.onConnectionInitiated(device)
            }

            GlobalDeviceConnectionEvent.EventType.CONNECTION_SUCCESS -> {
                val device = DisplayDeviceExtension.toDisplayDevice(DisplayDeviceProto.parseFrom(event.displayDevice))
                // Success needs two decodes: event.result is a SealedResult whose data in turn
                // holds a GlobalDeviceConnectionItem, which toInfo converts into the info passed
                // along with the device.
                val info = toInfo(GlobalDeviceConnectionItem.parseFrom(SealedResult.parseFrom(event.result).data))
                logger.debug("GlobalDeviceConnectionCallback, success: $device, $info")
                callback.onConnectionSuccess(device, info)
            }

            GlobalDeviceConnectionEvent.EventType.CONNECTION_FAIL -> {
                // A failure may arrive without a device, so empty displayDevice bytes give
                // onConnectionFailure a null device instead of being parsed.
                val device = if (event.displayDevice == null || event.displayDevice.isEmpty) {
                    null
                } else {
                    DisplayDeviceExtension.toDisplayDevice(DisplayDeviceProto.parseFrom(event.displayDevice))
                }
                val result = SealedResult.parseFrom(event.result)
                // the message may carry a numeric error code
                val code = result.message.toIntOrNull() ?: result.resultCode.number
                // The ServerRemoteException becomes the cause of a plain Throwable, so callers
                // reach the code and message through getCause.
                val e = Throwable(ServerRemoteException(code, result.message))
                logger.debug("GlobalDeviceConnectionCallback, fail: $device, $e")
                callback.onConnectionFailure(device, e)
            }

            else -> {
                logger.warning("ignore the event(${event.type})")
            }
        }
    }

    /**
     * Wraps the discovery options into a DiscoveryParams: the strategy is set directly, the full
     * DeviceDiscoveryArgs tagged with clientId is serialized into the extension under a fixed type
     * string, and the agent client returned by registerAgents is attached.
     */
    private fun toParams(
        options: DeviceDiscoveryOptions,
        clientId: String,
        client: InternalAgentClient
    ): DiscoveryParams {
        return DiscoveryParams.newBuilder()
            .setStrategy(options.discoveryStrategy.toStrategyType())
            .setExtension(ExtensionArgs.newBuilder()
                .setType("device-discovery-sdk-extension-v1")
                .setArgs(options.toArgs(clientId).toByteString())
                .build())
            .setClient(client)
            .build()
    }

    /**
     * Builds the PairActionParams sent by confirmConnection from the serialized device, the mapped
     * pair action and the mapped confirm type.
     */
    private fun toParams(
        action: PairAction,
        device: DisplayDevice,
        type: ConfirmType
    ): PairActionParams {
        // This when is used as an expression over an enum, so it must cover every ConfirmType;
        // adding a constant fails compilation until it is mapped here.
        val inType = when (type) {
            ConfirmType.CONFIRM_FOR_ADVERTISE -> {
                PairActionParams.ConfirmType.CONFIRM_FOR_ADVERTISE
            }
            ConfirmType.CONFIRM_FOR_QR_CODE -> {
                PairActionParams.ConfirmType.CONFIRM_FOR_QR_CODE
            }
            ConfirmType.CONFIRM_FOR_QR_CODE_COMPAT_P2P -> {
                PairActionParams.ConfirmType.CONFIRM_FOR_QR_CODE_COMPAT_P2P
            }
        }
        return PairActionParams.newBuilder()
            .setDisplayDevice(device.toByteString())
            .setPairAction(action.toInternalType())
            .setConfirmType(inType)
            .build()
    }

    private fun handleEvents(
        callback: GlobalDeviceDiscoveryCallback,
        event: AgentEvent
    ) {
        // The device is parsed from the extension args before the type is checked, so even event
        // types that end up ignored go through this parse.
        val device = DisplayDeviceExtension.toDisplayDevice(DisplayDeviceProto.parseFrom(event.extension.args))
        when (event.type) {
            AgentEvent.EventType.AGENT_FOUND -> {
                callback.onDeviceFound(device)
            }

            AgentEvent.EventType.AGENT_LOST -> {
                callback.onDeviceLost(device)
            }

            else -> {
                logger.warning("ignore the event(${event.type})")
            }
        }
    }

    /**
     * Builds the InternalAgentClient that identifies this process to the remote side. Register and
     * unregister calls for the same listener pass identical arguments, so both build the same
     * client.
     */
    private fun buildInternalAgentClient(agentId: String, channelName: String, role: Role): InternalAgentClient {
        // If reading PlatformInitialization.context throws SdkException, the package falls back to
        // "default" instead of failing the request.
        val pkgName = try {
            PlatformInitialization.context.packageName
        } catch (e: SdkException) {
            logger.warning("buildInternalAgentClient get pkgName error:$e")
            "default"
        }
        return InternalAgentClient.newBuilder().apply {
            setAgentId(agentId)
            setPkg(pkgName)
            // The pid comes from Process.myPid(), so clients built in different processes differ
            // even when the agent id is the same.
            setPid(Process.myPid())
            setChannelName(channelName)
            setAppName("default")
            setRole(role)
        }.build()
    }

    /**
     * Copies clientId, duration, scan mode and strategy into a DeviceDiscoveryArgs; each requested
     * device type is reduced to its major() value and added in list order, and an empty
     * deviceTypes list adds none.
     */
    private fun DeviceDiscoveryOptions.toArgs(clientId: String): DeviceDiscoveryArgs {
        val builder: DeviceDiscoveryArgs.Builder = DeviceDiscoveryArgs.DEFAULT_INSTANCE.toBuilder()
            .setClientId(clientId)
            .setDurationMillis(durationMillis)
            .setScanMode(scanMode.toInternalGlobalScanMode())

        deviceTypes.forEach {
            builder.addDeviceTypes(it.major())
        }

        return builder.setDiscoveryStrategy(discoveryStrategy.toInternalGlobalDiscoveryStrategy())
            .build()
    }

    /**
     * Maps each ScanMode one-to-one to its FileBean constant; because the when is exhaustive, a
     * new ScanMode must be mapped here before the code compiles.
     */
    private fun ScanMode.toInternalGlobalScanMode(): FileBean {
        return when (this) {
            ScanMode.LOW_LATENCY -> {
                FileBean.SCAN_MODE_LOW_LATENCY
            }

            ScanMode.BALANCED -> {
                FileBean.SCAN_MODE_BALANCED
            }

            ScanMode.LOW_POWER -> {
                FileBean.SCAN_MODE_LOW_POWER
            }
        }
    }

    /**
     * Maps each PairAction one-to-one to the InternalPairAction of the same name.
     */
    private fun PairAction.toInternalType(): InternalPairAction {
        return when (this) {
            PairAction.ACCEPT -> {
                InternalPairAction.ACCEPT
            }

            PairAction.REJECT -> {
                InternalPairAction.REJECT
            }

            PairAction.PIN_AUTH -> {
                InternalPairAction.PIN_AUTH
            }

            PairAction.CUSTOMIZE_AUTH -> {
                InternalPairAction.CUSTOMIZE_AUTH
            }
        }
    }

    /**
     * Computed on every access from System.identityHashCode(this), which stays constant for one
     * instance over its lifetime; it serves as the client and agent id shared by start/stop and
     * register/unregister pairs.
     */
    private val identityHash: String
        get() = System.identityHashCode(this).toString()

    /**
     * cancelGlobalDeviceConnection
     */
    override fun cancelConnection(device: DisplayDevice): SealedResult {
        // Sends the serialized device under the CONNECTION scope with no string argument, and
        // returns the decoded SealedResult without checking its result code.
        logger.info("cancelGlobalDeviceConnection")
        val result = AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "cancelGlobalDeviceConnection",
            null,
            device.toByteArray()
        )
        return SealedResult.parseFrom(result)
    }

    /**
     * close the connection with another device
     */
    override fun closeConnection(
        device: DisplayDevice,
        options: GlobalDeviceConnectOptions
    ): SealedResult {
        // options.toParams(device) builds the request body; checking the result code is left to
        // the caller.
        logger.info("closeGlobalDeviceConnection")
        val result = AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "closeGlobalDeviceConnection",
            null,
            options.toParams(device).toByteArray()
        )
        return SealedResult.parseFrom(result)
    }

    /**
     * confirmGlobalDeviceConnection
     */
    override fun confirmConnection(device: DisplayDevice, action: PairAction, type: ConfirmType) {
        // Answers a pairing prompt under the DISCOVERY scope and discards the reply, so a failed
        // confirmation is not reported to the caller.
        logger.info("confirmGlobalDeviceConnection")
        AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "confirmGlobalDeviceConnection",
            null,
            toParams(action, device, type).toByteArray()
        )
    }

    override fun enableConnectionHolding(
        deviceId: String,
        connectionType: ConnectionType,
        isForcedHolding: Boolean
    ): CompletableFuture<SealedResult> {
        // The returned future is completed only from the IPC callback, with the parsed
        // SealedResult whatever its result code.
        logger.info("enableConnectionHolding, dvd=$deviceId, connectionType=$connectionType, isForcedHolding=${isForcedHolding}")
        val result = CompletableFuture<SealedResult>()
        // connectionType is sent as the number of its toConnectType() value, together with the
        // device id, the forced flag and the pid of this process.
        val param = ConnectionHoldingParams.newBuilder()
            .setDeviceId(deviceId)
            .setConnectType(connectionType.toConnectType().number)
            .setIsForcedHolding(isForcedHolding)
            .setPid(Process.myPid())
            .build()
        // The request runs on the default async executor of CompletableFuture, so this method may
        // return before the request is sent.
        CompletableFuture.supplyAsync {
            AppIpc.remoteRequest(
                RequestScope.CONNECTION,
                "enableConnectionHolding",
                null,
                param.toByteArray()
            ) { byteArray ->
                val sealedResult = SealedResult.parseFrom(byteArray)
                result.complete(sealedResult)
            }
        }
        return result
    }

    override fun enableDiscoverability(
        type: DeviceType,
        enabled: Boolean,
        duration: Long
    ): SealedResult {
        logger.info("enableDiscoverability")
        // The device type is reduced to its major() value; enabled and duration are passed through
        // unchanged.
        val params = DiscoverabilityParams.DEFAULT_INSTANCE.toBuilder()
            .setDeviceType(type.major())
            .setEnabled(enabled)
            .setDuration(duration)
            .build()
        val result = AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "enableDiscoverability",
            null,
            params.toByteArray()
        )
        return SealedResult.parseFrom(result)

    }

    override fun getAvailableDevices(): CompletableFuture<List<DisplayDevice>> {
        val clientId = identityHash
        // The list is produced by the supplyAsync task itself, so an exception thrown inside it
        // completes the returned future exceptionally with that exception as the cause.
        return CompletableFuture.supplyAsync {
            val result = AppIpc.remoteRequest(RequestScope.DISCOVERY, "getAvailableDevices", null, clientId.toByteArray())
            val resultOut = SealedResult.parseFrom(result)
            if (resultOut.resultCode != ResultCode.SUCCESS) {
                // Here the exception code is errorCode.number, not resultCode.number as in the
                // callback-based methods.
                throw ServerRemoteException(resultOut.errorCode.number, resultOut.message)
            }
            // On success, data holds a DisplayDeviceListProto, which toDisplayDeviceList converts
            // into the returned list.
            val data = DisplayDeviceListProto.parseFrom(resultOut.data)
            val list = toDisplayDeviceList(data)
            logger.debug("getAvailableDevices,$list")
            list
        }
    }

    override fun getBlacklist(): List<String> {
        logger.info("getBlacklist")
        val result = AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "getBlacklist"
        )
        // The list starts empty and stays empty when the call fails or returns no data; otherwise
        // data is a single StringValue, so the list has exactly one entry.
        var blacklist = emptyList<String>()
        val resultOut = SealedResult.parseFrom(result)
        if (resultOut.resultCode == ResultCode.SUCCESS && resultOut.data.isNotEmpty()) {
            blacklist = listOf(StringValue.parseFrom(resultOut.data).value)
        }
        logger.info("getBlacklist: blackList $blacklist")
        return blacklist
    }

    override fun getConnectionList(deviceId: String, connectionType: ConnectionType?): CompletableFuture<SealedResult> {
        logger.info("getConnectionList")
        val result = CompletableFuture<SealedResult>()
        CompletableFuture.supplyAsync {
            val inputParamsBuilder = GetConnectionListParams.newBuilder()
                .setDeviceId(deviceId)
            // A null connectionType is sent as -1; otherwise the number of its toConnectType()
            // value is sent.
            val connectTypeInt = connectionType?.toConnectType()?.number ?: -1
            inputParamsBuilder.setConnectorType(connectTypeInt)
            val res = inputParamsBuilder.build()
            AppIpc.remoteRequest(
                RequestScope.CONNECTION,
                "getConnectionList",
                null,
                res.toByteArray()
            ) {
                val resultOut = SealedResult.parseFrom(it)
                // On success the whole SealedResult is handed back; any other result code
                // completes the future with a ServerRemoteException carrying that code and
                // message.
                if (resultOut.resultCode == ResultCode.SUCCESS) {
                    result.complete(resultOut)
                } else {
                    result.completeExceptionally(ServerRemoteException(resultOut.resultCode.number, resultOut.message))
                }
            }
        }
        return result
    }

    /**
     * Follows the same flow as getAvailableDevices, but asks the remote side for
     * getDisplayDeviceList.
     */
    override fun getDisplayDeviceList(): CompletableFuture<List<DisplayDevice>> {
        val clientId = identityHash
        return CompletableFuture.supplyAsync {
            val result = AppIpc.remoteRequest(RequestScope.DISCOVERY, "getDisplayDeviceList", null, clientId.toByteArray())
            val resultOut = SealedResult.parseFrom(result)
            if (resultOut.resultCode != ResultCode.SUCCESS) {
                throw ServerRemoteException(resultOut.errorCode.number, resultOut.message)
            }
            val data = DisplayDeviceListProto.parseFrom(resultOut.data)
            val list = toDisplayDeviceList(data)
            logger.debug("getDisplayDeviceList,$list")
            list
        }
    }

    override fun getLocalDeviceInfo(): CompletableFuture<DisplayDevice> {
        logger.info("getLocalDisplayDeviceInfo")
        val future = CompletableFuture<DisplayDevice>()
        // Sent under the DEVICE_MANAGER scope with no arguments; on success, data is decoded
        // directly into a DisplayDevice by toDisplayDeviceFromByteString.
        CompletableFuture.supplyAsync {
            AppIpc.remoteRequest(
                RequestScope.DEVICE_MANAGER,
                "getLocalDisplayDeviceInfo"
            ) {
                val resultOut = SealedResult.parseFrom(it)
                if (resultOut.resultCode == ResultCode.SUCCESS) {
                    future.complete(DisplayDeviceExtension.toDisplayDeviceFromByteString(resultOut.data))
                } else {
                    future.completeExceptionally(ServerRemoteException(resultOut.resultCode.number, resultOut.message))
                }
            }
        }
        return future
    }

    override fun getModelId(): CompletableFuture<SealedResult> {
        logger.info("getModelId")
        val future = CompletableFuture<SealedResult>()
        // Sends no arguments; on success the future gets the raw SealedResult, and decoding its
        // data is left to the caller.
        CompletableFuture.supplyAsync {
            AppIpc.remoteRequest(
                RequestScope.CONNECTION,
                "getModelId"
            ) {
                val resultOut = SealedResult.parseFrom(it)
                if (resultOut.resultCode == ResultCode.SUCCESS) {
                    future.complete(resultOut)
                } else {
                    future.completeExceptionally(ServerRemoteException(resultOut.resultCode.number, resultOut.message))
                }
            }
        }
        return future
    }

    override fun getModelIdResUri(
        deviceType: Int,
        modelId: String,
        packageName: String
    ): CompletableFuture<SealedResult> {
        logger.info("getModelIdResUri")
        val future = CompletableFuture<SealedResult>()
        CompletableFuture.supplyAsync {
            // The params are built inside the async task, and deviceType is sent as the raw Int
            // given rather than through major().
            val params = GetModelIdResUriParams.newBuilder()
                .setDeviceType(deviceType)
                .setModelId(modelId)
                .setPackageName(packageName)
                .build()
            AppIpc.remoteRequest(
                RequestScope.CONNECTION,
                "getModelIdResUri",
                null,
                params.toByteArray()
            ) {
                val resultOut = SealedResult.parseFrom(it)
                if (resultOut.resultCode == ResultCode.SUCCESS) {
                    future.complete(resultOut)
                } else {
                    future.completeExceptionally(ServerRemoteException(resultOut.resultCode.number, resultOut.message))
                }
            }
        }
        return future
    }

    override fun getOSVersion(packageName: String?): Int {
        logger.info("getOSVersion")
        // packageName is sent as the string argument and may be null.
        val result = AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "getOSVersion",
            packageName
        )
        // Returns -1 when the call fails or data is empty; otherwise data is an Int32Value whose
        // value is returned.
        var versionCode = -1
        val resultOut = SealedResult.parseFrom(result)
        if (resultOut.resultCode == ResultCode.SUCCESS && resultOut.data.isNotEmpty()) {
            versionCode = Int32Value.parseFrom(resultOut.data).value
        }
        logger.info("getOSVersion: versionCode = $versionCode")
        return versionCode
    }

    override fun getP2pStatus(deviceId: String): CompletableFuture<SealedResult> {
        logger.info("getP2pStatus")
        val future = CompletableFuture<SealedResult>()
        CompletableFuture.supplyAsync {
            // The device id is sent as the string argument, not in the byte body.
            AppIpc.remoteRequest(
                RequestScope.CONNECTION,
                "getP2pStatus",
                deviceId
            ) {
                val resultOut = SealedResult.parseFrom(it)
                if (resultOut.resultCode == ResultCode.SUCCESS) {
                    future.complete(resultOut)
                } else {
                    future.completeExceptionally(ServerRemoteException(resultOut.resultCode.number, resultOut.message))
                }
            }
        }
        return future
    }

    override fun isP2pPhysicalSupported(deviceId: String): CompletableFuture<Bundle> {
        logger.info("isP2pPhysicalSupported")
        val future = CompletableFuture<Bundle>()
        CompletableFuture.supplyAsync {
            AppIpc.remoteRequest(
                RequestScope.CONNECTION,
                "isP2pPhysicalSupported",
                deviceId
            ) {
                // On success, data is a P2PPhysicalSupportedResult, and its code and state are
                // copied into a new Bundle under the keys P2P_PHYSICAL_SUPPORT_CODE and
                // P2P_PHYSICAL_SUPPORT_STATE.
                val sealedResult = SealedResult.parseFrom(it)
                if (sealedResult.resultCode == ResultCode.SUCCESS) {
                    val event = P2PPhysicalSupportedResult.parseFrom(sealedResult.data)
                    logger.debug("isP2pPhysicalSupported, code=${event.code}, state=${event.state}")

                    val result = Bundle().apply {
                        putInt("P2P_PHYSICAL_SUPPORT_CODE", event.code)
                        putBoolean("P2P_PHYSICAL_SUPPORT_STATE", event.state)
                    }
                    future.complete(result)
                } else {
                    future.completeExceptionally(ServerRemoteException(sealedResult.resultCode.number, sealedResult.message))
                }
            }
        }
        return future
    }

    override fun registerDisplayDeviceStateListener(callback: DisplayDeviceChangedCallback) {
            val clientId = identityHash
            logger.info("registerDisplayDeviceStateListener, clientId= $clientId")
            CompletableFuture.supplyAsync {
                // The client uses this instance's identity hash with the same channel name and
                // role that unregisterDisplayDeviceStateListener sends.
                val client = buildInternalAgentClient(clientId,
                    "com.oplus.pantaconnect.globaldevice.listener",
                    Role.Seeker)
                AppIpc.remoteRequest(
                    requestScope,
                    "registerDisplayDeviceStateListener",
                    null,
                    client.toByteArray()
                ) { byteArray ->
                    val list = toDisplayDeviceList(DisplayDeviceListProto.PARSER.parseFrom(byteArray))
                    logger.debug("registerDisplayDeviceStateListener, onchange: $list")
                    // Each reply is a device list read by position. Two or more entries call
                    // onChanged(list[0], list[1]) and ignore the rest; one entry calls
                    // onChanged(null, list[0]); an empty list calls nothing. For example, a reply
                    // [A] reports null followed by A.
                    if (list.size > 1 ) {
                        callback.onChanged(list[0], list[1])
                    } else if (list.size == 1) {
                        callback.onChanged(null, list[0])
                    }
                    true
                }
            }
    }

    override fun registerP2PPhysicalCallback(callback: P2PPhysicalCallback) {
        CompletableFuture.supplyAsync {
            // The agent id is computed inside the task but still equals this instance's
            // identityHash, matching the client that unregisterP2PPhysicalCallback builds with the
            // same channel name and role.
            val agentId = identityHash
            val client = buildInternalAgentClient(agentId,
                "p2p-physical-event-listener", Role.Seeker
            )
            logger.info("registerP2PPhysicalCallback, client=$client, callback=$callback")
            AppIpc.remoteRequest(RequestScope.CONNECTION,
                "registerP2PPhysicalCallback",
                null,
                client.toByteArray()
            ) { byteArray ->
                val event = P2PPhysicalEvent.parseFrom(byteArray)
                // The connection info is decoded from event.result for every event, including
                // disconnects where it is not passed on, so every event goes through this parse.
                val info = toInfo(GlobalDeviceConnectionItem.parseFrom(SealedResult.parseFrom(event.result).data))
                logger.debug("registerP2PPhysicalCallback, result: $event")
                // eventType 1 reports a connect with the device and info, and 2 reports a
                // disconnect with the device only; any other value is ignored after logging.
                if (event.eventType == 1) {
                    callback.onDeviceConnect(
                        DisplayDeviceExtension.toDisplayDeviceFromByteString(event.device),
                        info
                    )
                } else if (event.eventType == 2) {
                    callback.onDeviceDisconnect(DisplayDeviceExtension.toDisplayDeviceFromByteString(event.device))
                }
                true
            }
        }
    }

    /**
     * requestGlobalDeviceConnection
     */
    override fun requestConnection(
        device: DisplayDevice,
        options: GlobalDeviceConnectOptions,
        callback: GlobalDeviceConnectionCallback
    ) {
        // Nothing is returned; progress and the outcome arrive only as events on the IPC callback,
        // each parsed as a GlobalDeviceConnectionEvent and passed to handleEvents.
        CompletableFuture.supplyAsync {
            logger.info("requestGlobalDeviceConnection")
            AppIpc.remoteRequest(
                RequestScope.CONNECTION,
                "requestGlobalDeviceConnection",
                null,
                options.toParams(device).toByteArray()
            ) { byteArray ->
                handleEvents(callback, GlobalDeviceConnectionEvent.parseFrom(byteArray))
                true
            }
        }
    }

    override fun startGlobalDeviceAdvertising(
        option: DeviceBaseOption,
        callback: GlobalDeviceConnectionCallback,
        type: ConfirmType
    ): CompletableFuture<SealedResult> {
        logger.info("startGlobalDeviceAdvertising")
        val clientId = identityHash
        // The cast follows the confirm type: CONFIRM_FOR_ADVERTISE needs a
        // DeviceAdvertisingOptions and any other type needs a QrCodeRequestOption; a mismatched
        // option throws ClassCastException before any request is sent.
        val bytes = when (type == ConfirmType.CONFIRM_FOR_ADVERTISE) {
            true  -> (option as DeviceAdvertisingOptions).toParams(clientId).toByteArray()
            false -> (option as QrCodeRequestOption).toParams().toByteArray()
        }

        val future = CompletableFuture<SealedResult>()

        CompletableFuture.supplyAsync {
            // type.name is sent as the string argument, and the advertising or QR-code params form
            // the byte body.
            AppIpc.remoteRequest(
                RequestScope.DISCOVERY,
                "startGlobalDeviceAdvertising",
                type.name,
                bytes
            ) {
                val event = GlobalDeviceConnectionEvent.parseFrom(it)
                // For CONFIRM_FOR_QR_CODE and CONFIRM_FOR_QR_CODE_COMPAT_P2P, the first
                // QR_CODE_INFO_REQUEST completes the future. A
                // later one calls complete on an already completed future, which has no effect.
                // Every other event goes to the connection callback.
                if ((type == ConfirmType.CONFIRM_FOR_QR_CODE ||
                        type == ConfirmType.CONFIRM_FOR_QR_CODE_COMPAT_P2P) &&
                    event.type == GlobalDeviceConnectionEvent.EventType.QR_CODE_INFO_REQUEST
                ) {
                    val result = SealedResult.parseFrom(event.result)
                    if (result.resultCode == ResultCode.SUCCESS) {
                        future.complete(result)
                    } else {
                        future.completeExceptionally(ServerRemoteException(result.resultCode.number, result.message))
                    }
                } else {
                    handleEvents(callback, event)
                }
                true
            }
            // In advertise mode no QR-code event completes the future, so it is completed with a
            // bare SUCCESS result once remoteRequest returns; later connection events still reach
            // the callback.
            if (type == ConfirmType.CONFIRM_FOR_ADVERTISE) {
                val result = SealedResult.newBuilder().setResultCode(ResultCode.SUCCESS).build()
                future.complete(result)
            }
        }
        return future
    }

    override fun startGlobalDeviceDiscovery(
        options: DeviceDiscoveryOptions,
        callback: GlobalDeviceDiscoveryCallback
    ): SealedResult {
        // The agent is registered under this instance's identity hash before the request goes out,
        // and the client it returns is embedded in the params; stopGlobalDeviceDiscovery
        // unregisters the same id, so start and stop must use the same instance.
        val clientId = identityHash
        val client = agentsRegister.registerAgents(clientId,
            "com.oplus.pantaconnect.globaldevice.discovery", Role.Seeker
        ) {
            // Found and lost events from the agent are parsed as AgentEvent and routed by the
            // discovery overload of handleEvents.
            handleEvents(callback, AgentEvent.parseFrom(it))
            true
        }
        logger.printPTCSdkInfo()
        logger.info("startGlobalDeviceDiscovery, clientId, $clientId")
        val param = toParams(options, clientId, client)
        logger.info("start disc :$param")
        val result = AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "startGlobalDeviceDiscovery",
            null,
            param.toByteArray()
        )
        // The SealedResult only tells whether the request was accepted; devices arrive later
        // through the callback.
        return SealedResult.parseFrom(result)

    }

    override fun stopGlobalDeviceAdvertising(enabled: Boolean): SealedResult {
        logger.info("stopGlobalDeviceAdvertising")
        // enabled is sent as its string form "true" or "false", and the body is the decimal pid
        // text as bytes rather than a protobuf message.
        val resData = AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "stopGlobalDeviceAdvertising",
            enabled.toString(),
            // 增加pid作为参数标识
            android.os.Process.myPid().toString().toByteArray()
        )
        return SealedResult.parseFrom(resData)
    }

    override fun stopGlobalDeviceDiscovery(): SealedResult {
        val clientId = identityHash
        logger.info("stopGlobalDeviceDiscovery, clientId, $clientId")
        // The client returned by unregisterAgents for this identity hash becomes the request body.
        val client = agentsRegister.unregisterAgents(clientId)
        val result = AppIpc.remoteRequest(
            requestScope,
            "stopGlobalDeviceDiscovery",
            null,
            client.toByteArray()
        )
        return SealedResult.parseFrom(result)
    }

    override fun unregisterDisplayDeviceStateListener(): SealedResult {
        val clientId = identityHash
        logger.info("unregisterDisplayDeviceStateListener, clientId, $clientId")
        // Built with the same agent id, channel name and role as in
        // registerDisplayDeviceStateListener.
        val client = buildInternalAgentClient(clientId,
            "com.oplus.pantaconnect.globaldevice.listener", Role.Seeker
        )

        val result = AppIpc.remoteRequest(
            requestScope,
            "unregisterDisplayDeviceStateListener",
            null,
            client.toByteArray()
        )
        val resultOut = SealedResult.parseFrom(result)
        // Errors are only logged; the SealedResult is still returned for the caller to inspect.
        if (resultOut.resultCode != ResultCode.SUCCESS) {
            logger.error("unregisterDisplayDeviceStateListener, error: ${resultOut.message}")
        }
        return resultOut
    }

    override fun unregisterP2PPhysicalCallback() {
        val agentId = identityHash
        val client = buildInternalAgentClient(agentId,
            "p2p-physical-event-listener", Role.Seeker
        )
        logger.info("unregisterP2PPhysicalCallback, client=$client")
        val result = AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "unregisterP2PPhysicalCallback",
            null,
            client.toByteArray()
        )
        // The result is not returned, so a failure shows up only in the error log.
        val resultOut = SealedResult.parseFrom(result)
        if (resultOut.resultCode != ResultCode.SUCCESS) {
            logger.error("unregisterP2PPhysicalCallback, error: ${resultOut.message}")
        }
    }

}
