package app.provider2;

import android.net.Uri;

import com.oplus.filemanager.provider.FileManagerProvider;
import com.oplus.filemanager.provider.content.GlobalSearchFilterContent;
import com.oplus.filemanager.provider.content.GlobalSearchHistoryContent;

public final class SearchProviders {

    public static final SearchProviders INSTANCE = new SearchProviders();

    /**
     * 注册与全局搜索相关的 FileManagerProvider
     *
     * 包括：
     * - 历史记录
     * - 搜索过滤
     */
    public void registerProviders() {

        // 历史记录
        FileManagerProvider.Companion.addUriMatcher(
                FileProviderUris.getAuthority(),
                "*/history",
                1
        );

        // 搜索过滤
        FileManagerProvider.Companion.addUriMatcher(
                FileProviderUris.getAuthority(),
                "*/filter",
                2
        );

        // These codes must match the matcher registrations above: 1 for history, 2 for filter.
        FileManagerProvider.Companion.registerContentInterface(
                1,
                GlobalSearchHistoryContent.class
        );

        FileManagerProvider.Companion.registerContentInterface(
                2,
                GlobalSearchFilterContent.class
        );
    }

    /**
     * 搜索过滤相关 Uri
     */
    public static final class SearchFilterUris {

        public static final SearchFilterUris INSTANCE = new SearchFilterUris();

        public static final Uri filterUri =
                FileProviderUris.buildVolumeUri("filter");

        /**
         * Uses the same "filter" path as filterUri, built with the clear flag set to "true".
         */
        public static final Uri filterTrueUri =
                FileProviderUris.buildVolumeUriWithClearFlag(
                        "filter",
                        "true"
                );

        /**
         * Returns only the plain filter Uri; filterTrueUri is reached through the static field.
         */
        public Uri getFilterUri() {
            return filterUri;
        }
    }
}
