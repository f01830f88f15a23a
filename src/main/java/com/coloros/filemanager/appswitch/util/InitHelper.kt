/*
 * Keeps one process-wide initialization state for the DMP SDK and its index, notifies a single
 * listener of each change and uploads the outcome through StatisticsUploader. initDmpAndAppSwitch
 * is the entry point. It skips all work once MyApplication is ready, and it moves straight to
 * status 3 when checkNeedInit rejects the device. Otherwise it hands off to
 * initDmpSdkAndIndexAndCheckV3, which runs the three init steps at most once per reset. Once the
 * status leaves 0, only resetStatus lets another initialization run, and the query methods read
 * initStatus without taking the lock.
 */
package com.coloros.filemanager.appswitch.util

import android.content.Context
import android.util.Log
import com.coloros.filemanager.appswitch.AppSwitchManager
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.SmartSceneChecker
import com.velvatra.common.utils.UserManagerUtils
import app.compat2.FeatureCompat
import dmp.DmpSearchApi

//用于统筹管控SDK 和 索引模块初始化逻辑的状态管理，以及一些相关的初始化工作，
//状态变化回调，初始化失败数据上报
object InitHelper {

    /**
     * Cleared at the start of each initDmpAndAppSwitch call that gets past the ready check.
     */
    @JvmField
    var pendingList = mutableListOf<Any>()

    private const val TAG = "InitHelper"

    //初始化状态：0 未开始，1 初始化中，2 初始化成功，3 初始化失败
    @JvmField
    @Volatile
    var initStatus = 0

    /**
     * Holds a single listener, and registerStatusChangeListener replaces any earlier one. While it
     * is null, status changes go unreported.
     */
    @JvmField
    var statusListener: StateChangeListener? = null

    /**
     * All six checks must agree: FeatureCompat.isAndroid11Plus() must be false and isAtLeastOs15
     * must be true, and any other single false value also blocks initialization.
     */
    fun checkNeedInit(context: Context) : Boolean{
        val sysUser = UserManagerUtils.isSystemUser2(context)
        val viewExactReady =  SmartSceneChecker.isViewExtractSupported()
        val smartSceneSupport =  SmartSceneChecker.isSmartSceneAppSwitchSupported(context)
        val smartSceneSwitchonOnV11 =  SmartSceneChecker.isSmartSceneSwitchOn(context)
        val os15 = AndroidVersion.isAtLeastOs15()
        val lightOs = FeatureCompat.isAndroid11Plus()
        Log.i(TAG, "checkNeedInit viewExactSupport $viewExactReady, scenceServiceSupport $smartSceneSupport " +
                ",isSysteUser $sysUser, lightOs $lightOs, scenceServiceSwitchOn $smartSceneSwitchonOnV11")
        return viewExactReady && smartSceneSupport && sysUser && !lightOs && smartSceneSwitchonOnV11 && os15
    }

    //不要主动触发初始化过程，这是一个重逻辑，谨慎使用，如果可能，尽可能寄生在其他的触发逻辑上，减少我们自身的触发
    fun initDmpAndAppSwitch() {
        // 最优先判断一次
        if(MyApplication.isReady()){
            Log.w(TAG, "initDmpAndAppSwitch dmpAndIndexInitSuc TRUE, no need to init again")
            return
        }
        pendingList.clear()
        val context = MyApplication.getContext()
        if (checkNeedInit(context)) {
            initDmpSdkAndIndexAndCheckV3(context)
        } else {
            //状态切换
            initStatus = 3
            // Setting status 3 here, outside the lock, also makes later
            // initDmpSdkAndIndexAndCheckV3 calls return false without retrying, until resetStatus
            // runs.
            statusListener?.onStateChange(initStatus)
            Log.w(TAG, "initDmpAndAppSwitch viewExactSupport scenceServiceSupport isSystemUser not supported, no need to initAppSwitch")
            // The failure upload still reports whether the current third-app config has the
            // feature on, defaulting to false when there is no config.
            val currentThirdAppConfig = AppSwitchManager.getCurrentThirdAppConfig()
            StatisticsUploader.uploadInitSucStatic(context,false,currentThirdAppConfig?.isFeatureOn()?:false)
        }
    }

    /**
     * Synchronized on the object, so a second caller waits for a running initialization and then
     * sees status 2 or 3 instead of starting another. All three init calls run even if an earlier
     * one fails, and status 2 requires every result to be true. The listener hears 1 first, then 2
     * or 3.
     */
    @Synchronized
    fun initDmpSdkAndIndexAndCheckV3(context: Context): Boolean {
        val dortaVanApi = Injector.injectFactory<DmpSearchApi>()
        if (dortaVanApi  == null) {
            Log.w(TAG, "initDmpSdkAndIndexAndCheckV3 dortaVanApi NULL, return")
            return false
        }

        //最后判断一次状态，只有未开始初始化时才可以初始化，
        // 初始化成功、失败或是初始化正在进行中的，不要继续初始化了
        if (initStatus != 0) {
            Log.w(TAG,"initDmpSdkAndIndexAndCheckV3 , initStatus $initStatus, not init Again")
            return initStatus == 2
        }
        initStatus = 1
        //宣布开始重新初始化了...
        statusListener?.onStateChange(initStatus)
        val dmpSdkInitResult = dortaVanApi.initDmpSdk(context)
        val indexInitResult = dortaVanApi.initIndex()
        val v3IndexResult = dortaVanApi.checkDmpV3()
        Log.i(TAG, "initDmpAndIndexConfig dmpSdkInitResult $dmpSdkInitResult, indexInitResult ${indexInitResult}, v3 $v3IndexResult")
        if (dmpSdkInitResult && indexInitResult && v3IndexResult) {
            initStatus = 2
            statusListener?.onStateChange(initStatus)
            // Setting the ready flag is what makes initDmpAndAppSwitch return early from now on,
            // and it lets DataSyncUtil sync directly.
            MyApplication.setReady(true)
            //上报初始化结果
            val currentThirdAppConfig = AppSwitchManager.getCurrentThirdAppConfig()
            StatisticsUploader.uploadInitSucStatic(context,true,currentThirdAppConfig?.isFeatureOn()?:false)
        } else {
            Log.w(TAG, "initDmpAndIndexConfig dmpSdk and index init failed, no need to initAppSwitch")
            initStatus = 3
            statusListener?.onStateChange(initStatus)
            val currentThirdAppConfig = AppSwitchManager.getCurrentThirdAppConfig()
            StatisticsUploader.uploadInitSucStatic(context,false,currentThirdAppConfig?.isFeatureOn()?:false)
        }
        return initStatus == 2
    }

    fun isInInitProgress(): Boolean {
        Log.i(TAG, "isInInitProgress $initStatus")
        // Status 0 also counts as in progress, so this stays true until an attempt ends in 2 or 3.
        return initStatus == 1 || initStatus == 0
    }

    fun isInitDone(): Boolean {
        Log.i(TAG, "isInitDone $initStatus")
        return initStatus == 2 || initStatus == 3
    }

    fun isInitFailed(): Boolean {
        Log.i(TAG, "isInitFailed $initStatus")
        return initStatus == 3
    }

    fun isInitSuc(): Boolean {
        Log.i(TAG, "isInitSuc $initStatus")
        return initStatus == 2
    }

    interface StateChangeListener {
        fun onStateChange(status: Int)
     }

    fun registerStatusChangeListener(listener: StateChangeListener) {
        Log.i(TAG, "registerStatusChangeListerner listener $listener")
        statusListener = listener
    }

    /**
     * Clears both the DMP-side status and initStatus, so the next initDmpSdkAndIndexAndCheckV3
     * call runs the steps again. It notifies no listener and leaves the MyApplication ready flag
     * unchanged, so after a success initDmpAndAppSwitch still returns early.
     */
    fun resetStatus() {
        Log.i(TAG, "resetStatus")
        val dortaVanApi = Injector.injectFactory<DmpSearchApi>()
        dortaVanApi?.resetDmpInitStatus()
        initStatus = 0
    }
}
