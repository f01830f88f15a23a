/*
 * Counts how many activities are started across the whole application and turns the edges of that
 * count into session calls on AppSession. The count reaching 1 on a start restores the session,
 * and the count falling to 0 on a stop records the exit time. Counting only begins once register
 * has been called with the Application, and repeated register calls are ignored. One shared
 * instance is reached through getInstance.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监控应用前后台切换，并驱动 {@link AppSession} 的恢复/记录时机。
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Guarded by the synchronized register, so the callbacks are added to the Application at most
     * once through this method.
     */
    public boolean registered = false;
    /**
     * Goes up in onActivityStarted and down in onActivityStopped. Moving from activity A to B
     * gives 1 (A started, session restored), 2 (B started), then 1 (A stopped), so no exit time is
     * written while switching pages.
     */
    public int startedActivityCount = 0;

    public abstract static class AppForegroundMonitorHolder {
        public static final AppForegroundMonitor INSTANCE = new AppForegroundMonitor();

        public static AppForegroundMonitor getInstance() {
            return INSTANCE;
        }
    }

    public static AppForegroundMonitor getInstance() {
        return AppForegroundMonitorHolder.getInstance();
    }

    public synchronized void register(Application application) {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The increment comes before the check so that the first start sees exactly 1.
        startedActivityCount++;
        // 只有在首个页面启动（回到前台）时才需要恢复 session；暂停后再恢复不算
        if (isFirstActivityStarted()) {
            AppSession.getInstance().restoreSession(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The decrement comes before the check so that the last stop sees 0 and records the exit.
        startedActivityCount--;
        if (hasNoStartedActivity()) {
            // 所有页面都不在前台时，记录退出时间
            AppSession.getInstance().recordExitTime(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public final boolean isFirstActivityStarted() {
        return startedActivityCount == 1;
    }

    public final boolean hasNoStartedActivity() {
        return startedActivityCount == 0;
    }
}
