/*
 * Starts an index sync on request only when an injected DmpSearchApi exists,
 * InitHelper.checkNeedInit passes and search is available. If the application is already ready and
 * checkAndPreprocessIndex succeeds, AppSwitchManager.startIndexSync runs at once. Otherwise
 * InitHelper.initDmpSdkAndIndexAndCheckV3 is tried, and the sync starts only when it reports
 * success.
 */
package com.coloros.filemanager.appswitch.util

import android.content.Context
import android.util.Log
import com.coloros.filemanager.appswitch.AppSwitchManager
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Injector
import dmp.DmpSearchApi

object DataSyncUtil {

    private const val TAG = "DataSyncUtil"

    @JvmStatic
    fun onSyncDataMethodCalled(context: Context) {
        val dortaVanApi = Injector.injectFactory<DmpSearchApi>()
        if (dortaVanApi == null) {
            Log.w(TAG, "onSyncDataMethodCalled " + dortaVanApi + " is null, return")
            return
        }
        if (InitHelper.checkNeedInit(context).not()) {
            Log.w(TAG, "onSyncDataMethodCalled needInit false, return")
            return
        }
        val serviceManagerAvailable = dortaVanApi.isSearchAvailable()
        Log.i(TAG, "onSyncDataMethodCalled serviceManagerAvailable $serviceManagerAvailable")
        if (serviceManagerAvailable) {
            //考虑初始化流程未完成的情况，判断之前是否初始化成功，如果初始化成功，则可以直接进行索引抓取，否则要有递进逻辑进行初始化。
            val initSuc = MyApplication.isReady()
            Log.i(TAG, "onSyncDataMethodCalled initSuc $initSuc, hasIndexConfig ${dortaVanApi.hasIndexConfig()}")
            // Because && short-circuits, checkAndPreprocessIndex is called only when initSuc is
            // true.
            if (initSuc && dortaVanApi.checkAndPreprocessIndex()) {
                Log.i(TAG, "onSyncDataMethodCalled doIndexSyncWork directly")
                AppSwitchManager.startIndexSync()
            } else {
                //再次进行初始化并获取结果
                if (InitHelper.initDmpSdkAndIndexAndCheckV3(context)) {
                    // That call re-runs initialization only while initStatus is 0. After an
                    // earlier success or failure, it just reports whether the status is 2.
                    Log.w(TAG, "onSyncDataMethodCalled do syncWork")
                    AppSwitchManager.startIndexSync()
                }
            }
        } else {
            Log.e(TAG, "onSyncDataMethodCalled serviceManager not Available, no need to do syncWork")
        }
    }
}
