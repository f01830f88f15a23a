/*
 * Watches activity lifecycle events for the whole application, keeping a stack of class names of
 * activities that were created and not yet destroyed, and forwarding create, resume and destroy
 * events to AutoPlayAdHub. Tracking starts only after registerLifecycle attaches the singleton to
 * the Application, so activities created earlier are never on the stack. getTopActivity reads that
 * stack to report the most recently created live activity. Exceptions in the tracked callbacks are
 * caught and logged, so a failure in stack bookkeeping or in the hub does not propagate into the
 * host activity's lifecycle.
 */
package com.ixtavio.overseas.ad.entry.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.cmn.base.utils.ProcessUtils;
import com.ixtavio.overseas.ad.entry.nv.interapi.autoplay.AutoPlayAdHub;

import java.util.Stack;

import checks.RuntimeChecks;

public final class AutoPlayAdLifeCycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String tag = "OVERSEAS_AD:AD_LOADER: AutoPlayAdLifeCycleManager";
    public static final AutoPlayAdLifeCycleManager INSTANCE = new AutoPlayAdLifeCycleManager();
    // Class names of created activities, the most recently created on top
    private static final Stack<String> activityStack = new Stack<>();

    /**
     * Registers INSTANCE with the Application reached through the context; if the application
     * context is not an Application, nothing is registered and no error is reported.
     */
    public static final void registerLifecycle(Context context) {
        RuntimeChecks.checkParameterNotNull(context, "context");
        try {
            String process = ProcessUtils.getProcessName(context);
            AdLogUtils.i(tag, "registerLifecycle ====> context:" + context + " process:" + process);
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                ((Application) applicationContext).registerActivityLifecycleCallbacks(INSTANCE);
            }
        } catch (Exception e) {
            AdLogUtils.e(tag, e);
        }
    }

    /**
     * Reports the most recently created activity that has not been destroyed, which need not be
     * the one currently on screen. On an empty stack peek throws EmptyStackException, which is
     * caught, so the result is "" rather than an exception.
     */
    public final String getTopActivity() {
        try {
            String peek = activityStack.peek();
            String str = "";
            if (peek != null) {
                str = peek;
            }
            return str;
        } catch (Exception e) {
            AdLogUtils.e(tag, e);
            return "";
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        RuntimeChecks.checkParameterNotNull(activity, "activity");
        try {
            AdLogUtils.d(tag, "onActivityCreated ====> " + activity);
            try {
                // This push has its own try so that failing to read the component name still lets
                // the hub receive onActivityCreated below.
                activityStack.push(activity.getComponentName().getClassName());
            } catch (Exception e) {
                AdLogUtils.e(tag, e);
            }
            AutoPlayAdHub.INSTANCE.onActivityCreated(activity);
        } catch (Exception e) {
            AdLogUtils.e(tag, e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        RuntimeChecks.checkParameterNotNull(activity, "activity");
        try {
            AdLogUtils.d(tag, "onActivityDestroyed ====> " + activity);
            try {
                // Entries are class names, not instances. The last match from the bottom is
                // dropped: with [A, B, A], destroying the top A leaves [A, B].
                int index = activityStack.lastIndexOf(activity.getComponentName().getClassName());
                // Index is -1 when this class name was never pushed, for example an activity
                // created before registration; the stack is then left as it is.
                if (index >= 0) {
                    activityStack.removeElementAt(index);
                }
            } catch (Exception e) {
                AdLogUtils.e(tag, e);
            }
            // The hub is notified even when the stack update above failed.
            AutoPlayAdHub.INSTANCE.onActivityDestroyed(activity);
        } catch (Exception e) {
            AdLogUtils.e(tag, e);
        }
    }

    /**
     * Paused, started, stopped and save-state events are only logged; the stack changes only on
     * create and destroy.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        RuntimeChecks.checkParameterNotNull(activity, "activity");
        AdLogUtils.d(tag, "onActivityPaused ====> " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        RuntimeChecks.checkParameterNotNull(activity, "activity");
        try {
            AdLogUtils.d(tag, "onActivityResumed ====> " + activity);
            AutoPlayAdHub.INSTANCE.onActivityResumed(activity);
        } catch (Exception e) {
            AdLogUtils.e(tag, e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        RuntimeChecks.checkParameterNotNull(activity, "activity");
        RuntimeChecks.checkParameterNotNull(bundle, "outState");
        AdLogUtils.d(tag, "onActivitySaveInstanceState ====> " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        RuntimeChecks.checkParameterNotNull(activity, "activity");
        AdLogUtils.d(tag, "onActivityStarted ====> " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        RuntimeChecks.checkParameterNotNull(activity, "activity");
        AdLogUtils.d(tag, "onActivityStopped ====> " + activity);
    }

    /**
     * Private, so INSTANCE is the only instance and the one registered as the lifecycle callback.
     */
    private AutoPlayAdLifeCycleManager() {
    }
}
