/*
 * Declares per-activity operations on top of FragmentNavigator: lookups keyed on an Activity, such
 * as task ids, permissions, titles, flags and paths, plus list updates, ViewModel observation,
 * fragment display and result handling. The only code body is a nested static helper. It emulates
 * default arguments by replacing selected boolean flags with false and then forwarding to
 * startSubLabelListActivity.
 */
package app.activity;

import androidx.lifecycle.ViewModel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import app.lifecycle.FragmentNavigator;

public interface ActivityCallbacks extends FragmentNavigator {
    Long getTaskId(Activity activity, int requestCode);

    void registerCallback(ListCallback callback);

    void setItems(List items);

    boolean canHandle(Object obj);

    int getDragFlags(Activity activity);

    void updateList(List items);

    void handleResult(int resultCode, Activity activity, Bundle data);

    Long getActivityTaskId(Activity activity);

    String[] getPermissions(Activity activity, int requestCode);

    /**
     * Takes every argument explicitly; SubLabelDefaults.startSubLabelListActivityWithDefaults is
     * the mask-driven route into this same method.
     */
    void startSubLabelListActivity(Activity activity, long tag, String title, boolean reverse, boolean fromSelect,
            int requestCode);

    Boolean onDragEvent(Activity activity, View view, DragEvent event);

    String getTitle(Activity activity);

    boolean shouldHandle(ViewModel viewModel);

    int getResultCode(Activity activity, boolean z);

    void onDestroyActivity(Activity activity);

    int getWindowFlags(Activity activity);

    void addItems(ArrayList arrayList);

    boolean dispatchCommand(Activity activity, int i, Bundle bundle);

    String getLabel(Activity activity, int type);

    void prepareActivity(Activity activity);

    String[] getTags(Activity activity);

    boolean onActivityResult(Activity activity, int requestCode, Bundle data);

    void showFragment(Fragment fragment, String tag, int containerId);

    void finishWithCode(int code, Activity activity);

    String getPath(Activity activity);

    Fragment getFragment2(Activity activity);

    void observe(ViewModel viewModel);

    void setStatus(String str);

    void sendEvent(String action, String category, int priority, String label);

    void unobserve(ViewModel viewModel);

    boolean isEnabled(Activity activity);

    String getName(Activity activity);

    String getSubtitle(Activity activity);

    void setVisible(Activity activity, boolean visible);

    void startActivityWithIntent(Activity activity, Intent intent);

    boolean checkPermission(Activity activity, int requestCode, String permission);

    View getRootView(Activity activity);

    boolean isActive(Activity activity);

    void restoreState(int resultCode, Activity activity, Bundle data);

    void setSelectedItems(ArrayList selectedItems);

    void removeItems(ArrayList itemsToRemove);

    ViewModel asLifecycleOwner(Object obj);

    boolean isObserving(ViewModel viewModel);

    void setLabelPair(String currLabel, String currPair);

    /**
     * Being abstract, this class cannot be instantiated, so it serves only to hold the static
     * helper below.
     */
    abstract class SubLabelDefaults {
        // Applies default values (false) to the boolean arguments whose bits are set in mask
        public static void startSubLabelListActivityWithDefaults(ActivityCallbacks instance, Activity activity,
                long tag, String title, boolean reverse, boolean fromSelect, int requestCode, int mask,
                Object marker) {
            // A non-null marker is rejected before anything is forwarded, so callers of the helper
            // must pass null there.
            if (marker != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: startSubLabelListActivity");
            }
            // Bit 8 of mask controls reverse and bit 16 controls fromSelect, and any other bits
            // are ignored; tag, title and requestCode always pass through unchanged. For example,
            // mask 24 with both flags true forwards false and false, while mask 8 forwards false
            // and true.
            instance.startSubLabelListActivity(activity, tag, title, (mask & 8) != 0 ? false : reverse,
                    (mask & 16) != 0 ? false : fromSelect, requestCode);
        }
    }
}
