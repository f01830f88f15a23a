package com.heytap.okhttp.extension.speed

import okhttp3.OkHttpClient
import java.util.WeakHashMap

// The vendor's okhttp client carried a speed dispatcher; okhttp 4's has none, so each client gets
// one here, kept as long as the client.
private val dispatchers = WeakHashMap<OkHttpClient, SpeedDispatcher>()

val OkHttpClient.speedDispatcher: SpeedDispatcher
    get() = synchronized(dispatchers) { dispatchers.getOrPut(this) { SpeedDispatcher(SpeedManager()) } }

fun OkHttpClient.enableSpeedLimit() = speedDispatcher.enableSpeedLimit()
