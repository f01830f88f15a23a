/*
 * Works out whether the OWork entry should be shown and whether it has already been shown.
 * launchOWorkVisibility reads the install state, system-user check and stored preference off the
 * main thread, caches them in fields, and publishes their combination through oWorkVisibility.
 * isOWorkVisible returns the same combination synchronously from those cached fields, so it
 * returns false until a launch has finished. isOWorkAlreadyShow returns false unless
 * loadOWorkAlreadyShow has read the stored flag first.
 */
package com.oplus.filemanager.main.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.compat2.FeatureCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.UserManagerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivityViewModel : BaseViewModel(){

    companion object{
        private const val OWORK_PACKAGE_NAME = "com.oplus.owork"
        const val TAG = "MainActivityViewModel"
        const val SP_KEY_OWORK = "owork_alredy_show"
        const val SP_KEY_OWORK_FUNCTION = "owork_function_show"
    }
    /**
     * Computed once when the view model is created: it is true only on API 27 or later with flag C
     * disabled.
     */
    private val sdkVersionAdapted = AndroidVersion.isAtLeastApi27() && !FeatureCompat.isFlagCEnabled()
    private var installOWork = false
    /**
     * This starts at true, matching the preference default, yet visibility still starts false
     * because installOWork starts false.
     */
    private var oWorkFunctionShow = true
    private var oWorkAlreadyShow = false
    val oWorkVisibility = MutableLiveData<Boolean>()
    var initialized = true
    var resumed = true

    fun isOWorkAlreadyShow(): Boolean{
        FileLogger.debugWithTag(TAG, "oWorkAlreadyShow:$oWorkAlreadyShow")
        return oWorkAlreadyShow
    }

    fun isOWorkVisible(): Boolean {
        FileLogger.debugWithTag(
            TAG,
            "isInstallOWork:$installOWork,isSDKVersionAdapt:$sdkVersionAdapted,oWorkFunctionShow:$oWorkFunctionShow"
        )
        return installOWork && sdkVersionAdapted && oWorkFunctionShow
    }
    fun loadOWorkAlreadyShow() {
        // The stored value defaults to false when the key has never been written.
        oWorkAlreadyShow = PreferencesUtils.getBoolean(key = SP_KEY_OWORK, default = false)
    }

    // Reads the OWork state in the background, then publishes the visibility on the main thread
    fun launchOWorkVisibility() {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                // The app must be installed and the current user must pass isSystemUser2; either
                // one failing hides the entry.
                installOWork =
                    PackageUtils.isPackageInstalled(MyApplication.context, OWORK_PACKAGE_NAME)
                            && UserManagerUtils.isSystemUser2(MyApplication.context)
                oWorkFunctionShow =
                    PreferencesUtils.getBoolean(key = SP_KEY_OWORK_FUNCTION, default = true)
                FileLogger.debugWithTag(TAG, "updateOWorkVisibilityParam:$installOWork,oWorkFunctionShow:$oWorkFunctionShow")
                withContext(Dispatchers.Main) {
                    // Like isOWorkVisible, the published value includes sdkVersionAdapted.
                    oWorkVisibility.postValue(installOWork && sdkVersionAdapted && oWorkFunctionShow)
                }
            }
        }
    }
}
