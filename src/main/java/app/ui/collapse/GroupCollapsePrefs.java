/*
 * Persists the open or collapsed state of the side navigation and of each group category under the
 * "group_collapse_state" name, treating anything not yet stored as open. Each category type has
 * its own key, "group_category_" plus the number, so type 3 reads and writes "group_category_3".
 */
package app.ui.collapse;

import com.velvatra.common.utils.PreferenceUtils;
import com.velvatra.common.utils.Logger2;

public final class GroupCollapsePrefs {

    public static final GroupCollapsePrefs INSTANCE = new GroupCollapsePrefs();

    public static final boolean isSideNavigationOpen() {
        return PreferenceUtils.getBoolean("group_collapse_state", "side_navigation_state", true);
    }

    /**
     * The read value is logged with the type on each call, so frequent checks add debug output.
     */
    public static final boolean isGroupOpen(int i) {
        boolean z = PreferenceUtils.getBoolean("group_collapse_state", "group_category_" + i, true);
        Logger2.debugWithTag("GroupCollapseUtil", "isGroupOpen groupCategoryType " + i + ' ' + z);
        return z;
    }

    public static final void setSideNavigationOpen(boolean z) {
        PreferenceUtils.putValue("group_collapse_state", "side_navigation_state", z);
    }

    public static final void setGroupOpen(int i, boolean z) {
        Logger2.debugWithTag("GroupCollapseUtil", "setGroupState groupCategoryType " + i + ' ' + z);
        PreferenceUtils.putValue("group_collapse_state", "group_category_" + i, z);
    }
}
