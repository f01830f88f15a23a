/*
 * Observes every activity in the application. registerLifecycle attaches this singleton to the
 * Application. After that, each created activity is put into ActivityStackHelper and passed to
 * AutoPlayAdHub, imported here as AutoPlayManager. Resumes go only to AutoPlayAdHub, and destroys
 * remove the activity from both. The remaining callbacks only log. Registration must happen early,
 * because an activity created before it is never put into ActivityStackHelper.
 */
package com.ixtavio.overseas.ad.entry.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.cmn.base.utils.ProcessUtils
import com.ixtavio.overseas.ad.entry.nv.interapi.autoplay.AutoPlayAdHub as AutoPlayManager

object OverseasAdLifeCycleManager : Application.ActivityLifecycleCallbacks {

    private const val tag = "AutoPlayAdLifeCycleManager"
    @JvmStatic
    fun registerLifecycle(context : Context){
        try {
            // The message, including the process-name lookup, is built inside the lambda given to
            // delayAsyncLog rather than at this point.
            AdLogUtils.delayAsyncLog{
                AdLogUtils.i(tag , "registerLifecycle ====> context:$context process:${ProcessUtils.getProcessName(context)}")
            }
            // If the application context is not an Application, nothing is registered and no error
            // is logged. Android keeps registered callbacks in a list, so calling this twice makes
            // every callback run twice.
            if(context.applicationContext is Application){
                (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
            }
        }catch (e : Exception){
            AdLogUtils.e(tag , e)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        AdLogUtils.d(tag , "onActivityPaused ====> $activity")
    }

    override fun onActivityStarted(activity: Activity) {
        AdLogUtils.d(tag , "onActivityStarted ====> $activity")
    }

    override fun onActivityDestroyed(activity: Activity) {
        try {
            AdLogUtils.d(tag , "onActivityDestroyed ====> $activity")
            // The stack entry is removed before AutoPlayAdHub is notified. If remove throws, the
            // notification is skipped because both steps share one try.
            ActivityStackHelper.remove(activity)
            AutoPlayManager.onActivityDestroyed(activity)
        }catch (e : Exception){
            AdLogUtils.e(tag , e)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        AdLogUtils.d(tag , "onActivitySaveInstanceState ====> $activity")
    }

    override fun onActivityStopped(activity: Activity) {
        AdLogUtils.d(tag , "onActivityStopped ====> $activity")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        try {
            AdLogUtils.d(tag , "onActivityCreated ====> $activity")
            // The activity is put into the stack before the auto-play hub sees it, and a throw
            // from put skips the hub call.
            ActivityStackHelper.put(activity)
            AutoPlayManager.onActivityCreated(activity)
        }catch (e : Exception){
            AdLogUtils.e(tag , e)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            AdLogUtils.d(tag , "onActivityResumed ====> $activity")
            // Resumes are forwarded only to the auto-play hub; the activity stack is not touched.
            AutoPlayManager.onActivityResumed(activity)
        }catch (e : Exception){
            AdLogUtils.e(tag , e)
        }
    }

}
