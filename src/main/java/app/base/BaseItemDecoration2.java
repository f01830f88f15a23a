package app.base;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid decoration bound to an activity: besides the column count it calls onConfigurationUpdated
 * whenever the configuration changes while the activity lives.
 */
public class BaseItemDecoration2 extends RecyclerView.ItemDecoration {
    private int spanCount = 1;

    public BaseItemDecoration2(@NonNull FragmentActivity activity) {
        ComponentCallbacks callbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                onConfigurationUpdated();
            }

            @Override
            public void onLowMemory() {
            }
        };
        activity.registerComponentCallbacks(callbacks);
        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                activity.unregisterComponentCallbacks(callbacks);
            }
        });
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void onConfigurationUpdated() {
    }
}
