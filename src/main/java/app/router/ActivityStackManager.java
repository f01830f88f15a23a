/*
 * Keeps the app's live activities in creation order as a stack of weak references, fed by
 * application lifecycle callbacks: creation pushes an activity and destruction removes that same
 * instance. Nothing is tracked until registerCallbacks is given a non-null application. Pushing
 * and removing are synchronized on the manager, so lifecycle events and direct calls do not
 * interleave.
 */
package app.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityStackManager {
    /**
     * The top of the stack is the most recently created activity still tracked.
     */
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

    public final synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Pushing the same instance twice gives two entries, and each removeActivity call removes
        // only the uppermost of them.
        this.activities.push(new WeakReference<>(activity));
    }

    // Removes the entry holding this activity instance
    public final synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Matching is by instance, so with two instances of one activity only the destroyed one's
        // entry is removed. Entries whose activity was already collected are removed on the way.
        for (int stackSize = this.activities.size() - 1; stackSize >= 0; stackSize--) {
            try {
                WeakReference<Activity> weakReference = this.activities.get(stackSize);
                if (weakReference != null) {
                    Activity activity2 = weakReference.get();
                    if (activity2 == null) {
                        this.activities.remove(stackSize);
                    } else if (activity2 == activity) {
                        this.activities.remove(stackSize);
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
