/*
 * Turns third-app listen settings into app-switch configs and decides whether detect rules apply
 * to this device. A rule passes checkRulesValidate only when three things hold: its package is
 * installed, the installed longVersionCode falls inside the rule's range through
 * isVersionCodeMeet, and the range's deviceType matches isTablet. checkRuleListValidate accepts a
 * list as soon as one rule passes. buildConfigWithoutCheck and buildDisabledConfig build
 * AppSwitchConfig objects without any such checks, and toViewExtractRequest copies a
 * ViewExtracRequest into a ViewExtractResult.
 */
package com.coloros.filemanager.appswitch.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.coloros.filemanager.appswitch.bean.AppSwitchConfig
import com.coloros.filemanager.appswitch.bean.ThirdAppListenConfigParam
import com.coloros.filemanager.appswitch.viewextract.ViewExtractHelper
import com.velvatra.common.utils.ModelUtils

object ConvertUtil{

    private const val TAG: String = "ConvertUtil"

    /**
     * Read once when the object is first initialized. As a public JvmField it can be reassigned,
     * and checkRulesValidate reads the current value on each call.
     */
    @JvmField
    var isTablet =  ModelUtils.isTablet()

    /**
     * Stops at the first rule that passes checkRulesValidate, so later rules are not checked. An
     * empty list returns false.
     */
    @JvmStatic
    fun checkRuleListValidate(context: Context, rules: List<ThirdAppListenConfigParam.DetectRule>): Boolean {
        var result = false
        for (rule in rules) {
            if (checkRulesValidate(context, rule)) {
                result = true
                break
            }
        }
        Log.i(TAG, "checkRuleListValidate rules size ${rules.size}, result $result")
        return result
    }

    @JvmStatic
    fun checkRulesValidate(context: Context, rule: ThirdAppListenConfigParam.DetectRule?): Boolean {
        var packageInstalled = false
        var versionCodeMeet = false
        var deviceMeet = false
        // A null rule fails outright, with no package lookup.
        if (rule == null) {
            Log.i(TAG, "checkRulesValidate input rule is empty, return false")
            return false
        }
        val packageName = rule.packageName
        // Only a non-empty package name is looked up. Otherwise all three flags stay false and the
        // rule fails.
        if ((packageName.isNullOrEmpty() ?.not()) ?: true) {
            try {
                val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                val installAppVersionCode = packageInfo.longVersionCode
                versionCodeMeet = isVersionCodeMeet(installAppVersionCode,rule.range)
                packageInstalled = true
                // Example: on a phone (isTablet false), a rule with deviceType 1 fails even when
                // the package and version match, while 2 or 3 passes.
                val deviceType = rule.range.deviceType
                //1 平板，2 手机，3 都生效
                deviceMeet = if (isTablet) {
                    deviceType == 1 || deviceType == 3
                } else {
                    deviceType == 2 || deviceType == 3
                }
                Log.i(TAG, "checkRulesValidate packageName $packageName, installAppVersionCode $installAppVersionCode, " +
                        "versionCodeMeet $versionCodeMeet, deviceType $deviceType, isTablet $isTablet")
            } catch (exception: PackageManager.NameNotFoundException) {
                // getPackageInfo throws before the version and device checks run, so a missing
                // package leaves all three flags false.
                packageInstalled = false
                Log.e(TAG, "checkRulesValidate packageName $packageName not installed")
            }
        }
        Log.d(TAG, "checkRulesValidate packageName $packageName, packageInstalled $packageInstalled, versionCodeMeet $versionCodeMeet, deviceMeet $deviceMeet")
        return packageInstalled && versionCodeMeet && deviceMeet
    }

    @JvmStatic
    fun toViewExtractRequest(innerRequest: ViewExtractHelper.ViewExtracRequest): ViewExtractHelper.ViewExtractResult {
        val viewExtractResult = ViewExtractHelper.ViewExtractResult(innerRequest.viewExactString,innerRequest.targetActivity,innerRequest.preViewActivity
            ,innerRequest.packageName,innerRequest.packageVersion)
        // Only requestType 0 marks the result valid. Every other value leaves it invalid.
        viewExtractResult.valid = innerRequest.requestType == 0
        return viewExtractResult
    }

    @JvmStatic
    fun buildConfigWithoutCheck(switchOpen: Boolean, thirdAppListenConfigParam: ThirdAppListenConfigParam): AppSwitchConfig {
        val resultAppSwitchConfig = AppSwitchConfig()
        // isOn 0 or a closed switch wins regardless of the rules. isOn 1 with the switch open
        // lists the rules. Any other isOn value leaves the new config exactly as constructed.
        if (thirdAppListenConfigParam.isOn == 0
            ||  switchOpen.not()) {
            //开关关闭状态
            resultAppSwitchConfig.switchOn = false
            resultAppSwitchConfig.activities.clear()
            resultAppSwitchConfig.packages.clear()
        } else if (thirdAppListenConfigParam.isOn == 1) {
            //只要仍然使能着，判断包名应用列表，那就仍然使能
            resultAppSwitchConfig.switchOn = true
            // Packages and activities are gathered from every rule, then deduplicated with toSet,
            // which keeps first-seen order. For example, rules for packages a, b, a give packages
            // a, b.
            val packagesTmp = ArrayList<String>()
            val activitiesTmp = ArrayList<String>()
            if (thirdAppListenConfigParam.rules.size> 0) {
                for (ruleTmp in thirdAppListenConfigParam.rules) {
                    packagesTmp.add(ruleTmp.packageName)
                    activitiesTmp.addAll(ruleTmp.previewActivityNames)
                }
            }
            //去重
            resultAppSwitchConfig.packages.addAll(packagesTmp.toSet())
            resultAppSwitchConfig.activities.addAll(activitiesTmp.toSet())
        }
        Log.i(TAG,"getAppSwitchConfigByThirdAppConfigWithNoCheck switchOpen $switchOpen thirdAppListenConfigParam: $thirdAppListenConfigParam, resultAppSwitchConfig: $resultAppSwitchConfig")
        return resultAppSwitchConfig
    }

    //生成一个关闭的app switch config
    @JvmStatic
    fun buildDisabledConfig(): AppSwitchConfig {
        val resultAppSwitchConfig = AppSwitchConfig()
        //关闭
        resultAppSwitchConfig.switchOn = false
        resultAppSwitchConfig.activities.clear()
        resultAppSwitchConfig.packages.clear()
        return resultAppSwitchConfig
    }

    /**
     * Both bounds are inclusive. With min 100 and max 200, versions 100 and 200 pass and 201
     * fails. With only max 200, every version up to 200 passes.
     */
    @JvmStatic
    fun isVersionCodeMeet(versionCode: Long, range: ThirdAppListenConfigParam.Range2): Boolean {
        val maxValue = range.maxVersion
        val minValue = range.minVersion
        //认为空就是不限制，如果同时为空，也认为是满足的
        val versionCodeMeet = if (maxValue == null && minValue == null) {
            true
        } else if (maxValue == null ) {
            versionCode >= minValue!!
        } else if (minValue == null ) {
            versionCode <= maxValue
        } else {
            (versionCode <= maxValue && versionCode >= minValue )
        }
        Log.i(TAG,"versionCodeMeet versionCode $versionCode, rang $range, result $versionCodeMeet")
        return versionCodeMeet
    }
}
