/*
 * Tracks whether an activity of the app is in the foreground by hooking activity lifecycle
 * callbacks on the application, and reports it through isAppFront. A single instance is built
 * lazily from the first context passed to getInstance. registerLifecycleCallback must be called
 * before isAppFront can report anything but false. The flag is set on each resume and cleared on
 * each pause, while the other callbacks only log.
 */
package com.ixtavio.acs.base.ad.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

public class AcsLifecycleManager {

    private static final String TAG = "AcsLifecycleManager";
    
    private static volatile AcsLifecycleManager  instance = null;

    private static final byte[] LOCK = new byte[0];

    private Context mApplication;

    public AcsLifecycleManager(Context context){
        if (context != null) {
            mApplication = context.getApplicationContext();
        }
    }

    public static AcsLifecycleManager getInstance(Context context) {
        if(instance == null){
            synchronized (LOCK){
                if(instance == null){
                    instance = new AcsLifecycleManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts false, so isAppFront reports background until the first onActivityResumed after
     * registration.
     */
    private boolean mIsAppFront = false;

    /**
     * The same callbacks object goes to both register and unregister, which is what lets
     * unregisterLifecycleCallback remove it.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AdLogUtils.d(TAG, "onActivityCreated...activity=" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AdLogUtils.d(TAG, "onActivityStarted...activity=" );
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mIsAppFront = true;
            AdLogUtils.d(TAG, "onActivityResumed...activity=" + activity.getLocalClassName()+",mIsAppFront="+mIsAppFront);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared on pause rather than on stop, so the flag is briefly false while moving
            // between two activities of the app, because the outgoing activity pauses before the
            // incoming one resumes.
            mIsAppFront = false;
            AdLogUtils.d(TAG, "onActivityPaused " + activity.getLocalClassName()+",mIsAppFront="+mIsAppFront);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            AdLogUtils.d(TAG, "onActivityStopped " + activity.getLocalClassName()+",mIsAppFront="+mIsAppFront);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            AdLogUtils.d(TAG, "onActivitySaveInstanceState...activity=" + activity.getLocalClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AdLogUtils.d(TAG, "onActivityDestroyed...activity=" + activity.getLocalClassName());
        }
    };

    /**
     * The cast relies on getApplicationContext having returned the Application object.
     */
    public void registerLifecycleCallback() {
        if (mApplication != null) {
            ((Application) mApplication).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    public void unregisterLifecycleCallback() {
        if (mApplication != null) {
            ((Application) mApplication).unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    public Context getApplication(){
        return mApplication;
    }

    public boolean isAppFront() {
        return mIsAppFront;
    }
}
