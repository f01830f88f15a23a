/*
 * Sets the contract for the search screen: it gets the search fragment, starts global and picker
 * searches, and reports search state and whether search can run. DefaultArgs has static helpers
 * that fill left-out arguments from a bit mask before calling the launcher. With them, callers can
 * drop trailing parameters and still reach the same instance methods.
 */
package app.search;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

public interface GlobalSearchLauncher {

    /**
     * 获取搜索 Fragment
     */
    Fragment getSearchFragment();

    /**
     * 判断某个 Intent 是否为搜索结果
     */
    boolean isSearchResult(Object intent);

    /**
     * 获取当前搜索状态
     */
    ViewModel getSearchState(Object dialogFragment, boolean force);

    /**
     * 设置搜索是否可用
     */
    void setSearchEnabled(boolean enabled);

    /**
     * 启动全局搜索
     */
    void startGlobalSearch(
            Activity activity,
            int requestCode,
            String defaultKeyword,
            String extra
    );

    /**
     * 启动选择器全局搜索
     */
    void startPickerGlobalSearch(
            Activity activity,
            int requestCode,
            String type,
            String filter
    );

    /**
     * 判断当前是否可启动搜索
     */
    boolean canStartSearch(Activity activity);

    /**
     * 判断当前 Activity 是否支持搜索
     */
    boolean isSearchAvailable(Activity activity);

    /**
     * Each helper reads bits 0x2, 0x4 and 0x8 of mask for the second, third and fourth call
     * argument. A set bit replaces that argument with its default, which is Integer.MIN_VALUE for
     * the int and null for the strings. Bit 0x1 is never read.
     */
    abstract class DefaultArgs {

        public static void startGlobalSearch(
                GlobalSearchLauncher launcher,
                Activity activity,
                int requestCode,
                String keyword,
                String extra,
                int mask,
                Object obj
        ) {
            // A non-null obj throws UnsupportedOperationException before any argument changes or
            // the launcher is called.
            if (obj != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: startGlobalSearch"
                );
            }

            // Example: mask 0x6 sets requestCode to Integer.MIN_VALUE and keyword to null, and
            // extra passes through unchanged.
            if ((mask & 0x2) != 0) {
                requestCode = Integer.MIN_VALUE;
            }
            if ((mask & 0x4) != 0) {
                keyword = null;
            }
            if ((mask & 0x8) != 0) {
                extra = null;
            }

            // Delegates to the instance method with the resolved values.
            launcher.startGlobalSearch(activity, requestCode, keyword, extra);
        }

        public static void startPickerGlobalSearch(
                GlobalSearchLauncher launcher,
                Activity activity,
                int requestCode,
                String type,
                String filter,
                int mask,
                Object obj
        ) {
            if (obj != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: startPickerGlobalSearch"
                );
            }

            // Same mask rules as startGlobalSearch: 0x2 clears requestCode, 0x4 type, 0x8 filter.
            if ((mask & 0x2) != 0) {
                requestCode = Integer.MIN_VALUE;
            }
            if ((mask & 0x4) != 0) {
                type = null;
            }
            if ((mask & 0x8) != 0) {
                filter = null;
            }

            launcher.startPickerGlobalSearch(activity, requestCode, type, filter);
        }
    }
}
