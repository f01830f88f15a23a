/*
 * Implements ShareAgent by turning SDK share data and card options into protobuf messages and
 * sending them as byte arrays through remoteRequest, under the method names startShare,
 * resumeShare and rejectShare. Each public call runs inside CompletableFuture.supplyAsync, off the
 * caller's thread, and its future carries a TaskResult holding the reply's result code. Before
 * share and resume send anything, getShareUri collects the file URIs involved and fileGranter
 * grants each one to three fixed packages. Every request carries the same client identity built
 * from the constructor fields.
 */
package com.oplus.interconnect.share.sdk.impl

import android.content.Context
import android.os.Bundle
import com.google.protobuf.ByteString
import com.oplus.interconnect.share.InternalShareAgentClient
import com.oplus.interconnect.share.InternalSharedButtonParams
import com.oplus.interconnect.share.InternalSharedCardContentParams
import com.oplus.interconnect.share.InternalSharedCardParams
import com.oplus.interconnect.share.InternalSharedData
import com.oplus.interconnect.share.InternalSharedRecord
import com.oplus.interconnect.share.InternalSharedThumbnailParams
import com.oplus.interconnect.share.RejectShareParams
import com.oplus.interconnect.share.ResumeShareParams
import com.oplus.interconnect.share.SealedResult
import com.oplus.interconnect.share.ShareParams
import com.oplus.interconnect.share.sdk.ShareAgent
import com.oplus.interconnect.share.sdk.data.CardOptions
import com.oplus.interconnect.share.sdk.data.RejectReason
import com.oplus.interconnect.share.sdk.data.ResultCode
import com.oplus.interconnect.share.sdk.data.SharedData
import com.oplus.interconnect.share.sdk.data.SharedRecord
import com.oplus.interconnect.share.sdk.data.TaskResult
import com.oplus.interconnect.share.sdk.data.toInternalButtonParams
import com.oplus.interconnect.share.sdk.data.toInternalCardContentParams
import com.oplus.interconnect.share.sdk.data.toInternalThumbnailParams
import com.oplus.interconnect.share.sdk.ipc.remoteRequest
import com.oplus.interconnect.share.sdk.logger.SdkLogger
import com.oplus.interconnect.share.sdk.permission.DefaultFilePermissionGranter
import com.oplus.interconnect.share.sdk.permission.IFilePermissionGranter
import java.util.concurrent.CompletableFuture

/**
 * agentId, pkg and appName default to empty strings and are sent as they are in every request; pid
 * has no default and must be given.
 */
internal class ShareAgentImpl(
    private val context: Context,
    private val agentId: String = "",
    private val pkg: String = "",
    private val pid: Int,
    private val appName: String = "",
) : ShareAgent {
    private val logger = SdkLogger.getDefault("ShareAgent")

    /**
     * 给文件授予权限
     */
    private val fileGranter: IFilePermissionGranter = DefaultFilePermissionGranter()
    /**
     * Runs the remote call and parses its reply. Any exception from either step is logged and
     * replaced by a result whose code is INTERNAL_ERROR, so callers always get a SealedResult to
     * read.
     */
    private fun catchAuthorityExp(run: () -> ByteArray?): SealedResult {
        return try {
            SealedResult.parseFrom(run.invoke())
        } catch (e: Exception) {
            logger.error("not support share $e")
            SealedResult.newBuilder().setResultCode(ResultCode.INTERNAL_ERROR.value).build()
        }
    }
    
    /**
     * Builds a new client message on each call from the constructor fields, so every request
     * identifies this agent the same way.
     */
    private fun getAgentClient(): InternalShareAgentClient {
        return InternalShareAgentClient.newBuilder()
            .setAgentId(agentId)
            .setPkg(pkg)
            .setPid(pid)
            .setAppName(appName)
            .build()
    }

    /**
     * 获取分享文件uri
     */
    private fun getShareUri(data: SharedData, options: CardOptions?): List<String> {
        // Collects URIs in a fixed order: record URIs first, then thumbnail URIs, then text line
        // icon URIs. Null or empty entries are skipped and duplicates are kept. Example: records
        // with uris "a" and null, plus one thumbnail with uri "b", give ["a", "b"].
        val uris = mutableListOf<String>()
        data.getRecords().map {
            if (!it.uri.isNullOrEmpty()) {
                uris.add(it.uri)
            }
        }
        // With null options, as resumeShare passes, only record URIs are gathered.
        options?.thumbnail?.thumbnailList?.map {
            if (!it.uri.isNullOrEmpty()) {
                uris.add(it.uri)
            }
        }
        options?.cardContent?.textLines?.map {
            it.icon?.uri?.takeIf { iconUri -> iconUri.isNotEmpty() }?.let { iconUri ->
                uris.add(iconUri)
            }
        }
        return uris
    }

    private fun ipcRejectShare(reason: RejectReason): TaskResult {
        val bleSharedRequest = RejectShareParams.newBuilder().apply {
            client = getAgentClient()
            this.reason = reason.value
        }.build()
        // The reply is parsed without catchAuthorityExp. A failing request or parse therefore
        // throws and completes the future from rejectShare exceptionally, rather than yielding
        // INTERNAL_ERROR.
        val sealedResult = SealedResult.parseFrom(
            remoteRequest(
                context,
                method = "rejectShare",
                args = bleSharedRequest.toByteArray()
            )
        )
        val taskResult =
            TaskResult(resultCode = sealedResult.resultCode)
        logger.debug("reject share sealedResult: $taskResult")
        return taskResult
    }

    private fun ipcResumeShare(data: SharedData): TaskResult {
        val resumeShareParams = ResumeShareParams.newBuilder()
            .setClient(getAgentClient())
            .setData(data.toInternalData()).build()
        // Sends an empty Bundle alongside the serialized params; a failure becomes an
        // INTERNAL_ERROR result.
        val sealedResult = catchAuthorityExp {
            remoteRequest(
                context,
                method = "resumeShare",
                args = resumeShareParams.toByteArray(),
                data = Bundle()
            )
        }
        val taskResult =
            TaskResult(resultCode = sealedResult.resultCode)
        logger.debug("resumeShare sealedResult: $sealedResult")
        return taskResult
    }

    private fun ipcShare(data: SharedData, options: CardOptions): TaskResult {
        val shareParams = ShareParams.newBuilder().setClient(getAgentClient())
            .setData(data.toInternalData())
            .setCard(options.toInternalCardParams())
            .build()
        logger.debug("ipcShare: ")
        val sealedResult = catchAuthorityExp {
            remoteRequest(context, method = "startShare", args = shareParams.toByteArray(), data = Bundle())
        }
        // Only the reply's result code is copied into TaskResult; the full reply is just logged.
        val taskResult = TaskResult(resultCode = sealedResult.resultCode)
        logger.debug("share sealedResult: $sealedResult")
        return taskResult
    }

    /**
     * Protobuf builders do not accept null, so each optional card field falls back to an empty
     * string, an empty map or the default message instance.
     */
    private fun CardOptions.toInternalCardParams(): InternalSharedCardParams =
        InternalSharedCardParams.newBuilder()
            .setType(this.cardType.value)
            .setTitle(this.title)
            .setDescription(this.description ?: "")
            .putAllExtras(this.extraData ?: emptyMap())
            .setButtonParams(
                this.buttonOptions?.toInternalButtonParams() ?: InternalSharedButtonParams.getDefaultInstance()
            )
            .setThumbnailContentParams(
                this.thumbnail?.toInternalThumbnailParams() ?: InternalSharedThumbnailParams.getDefaultInstance()
            )
            .setCardContentParams(
                this.cardContent?.toInternalCardContentParams() ?: InternalSharedCardContentParams.getDefaultInstance()
            )
            .setTitleAlignment(this.titleAlignment.value)
            .build()

    /**
     * A null name becomes an empty string and a null package list becomes an empty list; records
     * are converted one by one in their original order.
     */
    private fun SharedData.toInternalData(): InternalSharedData =
        InternalSharedData.newBuilder()
            .setName(this.geSharedDataName() ?: "")
            .addAllRecords(this.getRecords().map { it.toInternalRecord() })
            .addAllPackageNames(this.getPkgNames() ?: emptyList())
            .setIsReShare(this.getSharedDataIsReShare())
            .build()

    /**
     * Null content and uri become empty strings and null extra bytes become an empty ByteString,
     * because the protobuf setters need non-null values.
     */
    private fun SharedRecord.toInternalRecord(): InternalSharedRecord =
        InternalSharedRecord.newBuilder()
            .setType(this.type.value)
            .setContent(this.content ?: "")
            .setExtras(ByteString.copyFrom(this.extraData ?: ByteArray(0)))
            .setUri(this.uri ?: "")
            .build()

    override fun rejectShare(reason: RejectReason): CompletableFuture<TaskResult> {
        return CompletableFuture.supplyAsync {
            ipcRejectShare(reason)
        }
    }

    override fun resumeShare(data: SharedData): CompletableFuture<TaskResult> {
        return CompletableFuture.supplyAsync {
            // Passes null options, so only the record URIs are granted before resuming.
            getShareUri(data, null).forEach {
                fileGranter.grantThumbnailFile(context, "com.heytap.accessory", it)
                fileGranter.grantThumbnailFile(context, "com.coloros.solleto", it)
                fileGranter.grantThumbnailFile(context, "com.oneplus.solleto", it)
            }
            ipcResumeShare(data).let { taskResult ->
                if (taskResult != null) {
                    taskResult
                } else {
                    ipcResumeShare(data)
                }
            }
        }
    }

    override fun share(data: SharedData, options: CardOptions): CompletableFuture<TaskResult> {
        return CompletableFuture.supplyAsync {
            // Grants each collected URI to three packages before the request is sent; when no URI
            // is found, nothing is granted and the request still goes out.
            getShareUri(data, options).forEach {
                fileGranter.grantThumbnailFile(context, "com.heytap.accessory", it)
                fileGranter.grantThumbnailFile(context, "com.coloros.solleto", it)
                fileGranter.grantThumbnailFile(context, "com.oneplus.solleto", it)
            }
            ipcShare(data, options).let { taskResult ->
                if (taskResult != null) {
                    taskResult
                } else {
                    ipcShare(data, options)
                }
            }
        }
    }
}
