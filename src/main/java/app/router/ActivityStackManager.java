package app.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Keeps created activities newest-on-top, held weakly so the stack does not keep them alive. Only
 * filled after registerCallbacks.
 */
public class ActivityStackManager {
    public final Stack<WeakReference<Activity>> activities = new Stack<>();
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            ActivityStackManager.this.pushActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStackManager.this.removeActivity(activity);
        }
    };

    public void registerCallbacks(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
    }

    /**
     * Synchronized with removeActivity so a removal scan never sees a push halfway through.
     */
    public final synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        this.activities.push(new WeakReference<>(activity));
    }

    // Removes the topmost entry whose activity has the same simple class name
    public final synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Matching by simple class name means that with two instances of one activity, destroying
        // the older removes the newer entry. Entries whose activity was already collected are
        // skipped and stay.
        for (int stackSize = this.activities.size() - 1; stackSize >= 0; stackSize--) {
            try {
                WeakReference<Activity> weakReference = this.activities.get(stackSize);
                if (weakReference != null) {
                    Activity activity2 = weakReference.get();
                    if (activity2 != null
                            && activity2.getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                        this.activities.remove(stackSize);
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
