package com.oplus.interconnect.share.sdk

import android.content.Context
import android.content.Intent
import com.oplus.interconnect.share.sdk.data.ShareEvent
import com.oplus.interconnect.share.sdk.data.SharedData
import com.oplus.interconnect.share.sdk.data.TaskResult
import com.oplus.interconnect.share.sdk.impl.ShareClientImpl
import java.util.concurrent.CompletableFuture

/**
 * Public entry point for tap-to-share. Obtain an instance through create() rather than building
 * the implementation yourself.
 */
interface Share {

    /**
     * Whether tap to share is available on current device
     *
     */
    fun isTapShareAvailable(): Boolean

    /**
     * Register callback for specific events from other devices
     *
     * @param event Event type for registration， detail of event type see [ShareEvent]
     * @param callback Event callback listener invoke when device received the event， detail see [ShareEventCallback]
     * @return Result of this task，  future of [TaskResult]
     */
    fun on(event: ShareEvent, callback: ShareEventCallback): CompletableFuture<TaskResult>

    /**
     * Unregister callback for specific events form other devices
     *
     * @param event Event type for registration， detail of event type see [ShareEvent]
     * @return Result of this task，  future of [TaskResult]
     */
    fun off(event: ShareEvent): CompletableFuture<TaskResult>

    /**
     *  It is used to extract shared data from intent when received/add-embargo types of notifications
     *
     *  @param intent Intent forwarded from other devices，including serialized share data
     *  @return Metadata with share data
     */
    fun getSharedData(intent: Intent): SharedData?

    companion object {
        /**
         * Creates instance of Share surface API with specific context
         *
         * @param context Key parameter in android underlying layer
         * @return Return [ShareClientImpl] implements [Share]
         */
        @JvmStatic
        fun create(context: Context): Share {
            // Each call builds a new ShareClientImpl, and no instance is cached or shared between
            // calls.
            return ShareClientImpl(context)
        }
    }
}
