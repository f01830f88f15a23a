package com.velvatra.common

import android.content.Context

/**
 * The application context under the names its callers read. MyApplication holds it (initApp sets
 * it), so reading any of these before the app starts throws as MyApplication.instance does.
 */
object AppContext {

    @JvmStatic
    fun getContext(): Context = MyApplication.getInstance2()

    @JvmStatic
    fun getAppContext(): Context = getContext()

    @JvmStatic
    fun get(): Context = getContext()

    @JvmStatic
    fun getApp(): Context = getContext()

    @get:JvmName("context")
    val context: Context
        get() = getContext()

    @get:JvmName("appContext")
    val appContext: Context
        get() = getContext()

    val sAppContext: Context
        get() = getContext()

    val sContext: Context
        get() = getContext()
}
