package com.ixtavio.overseas.ad.interapi

import android.content.Context
import com.ixtavio.overseas.ad.api.IInitCallback
import com.ixtavio.overseas.ad.api.params.InitParams

/** The SDK's entry: init, exit and debug tools. */
interface IAdLoaderManager {
    fun init(context: Context, appKey: String?, apkName: String?, brand: String?)

    @Deprecated("Use init(InitParams, IInitCallback)")
    fun init(context: Context, appKey: String?, apkName: String?, brand: String?, initParams: InitParams?)

    fun init(initParams: InitParams, iInitCallback: IInitCallback?)

    fun isDevSDK(): Boolean

    fun getSdkBuildTime(): String

    fun getSdkVerName(): String

    fun getSdkVerCode(): Int

    fun hasAdStrategy(context: Context?, posId: String?): Boolean

    fun openDebugLog(context: Context?)

    fun exit(context: Context?)

    fun removeInitCallback(iInitCallback: IInitCallback?)

    fun showThirdSdkDebugger(context: Context?, channel: Int)
}
