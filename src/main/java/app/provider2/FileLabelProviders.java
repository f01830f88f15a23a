package app.provider2;

import android.net.Uri;

import com.oplus.filemanager.provider.FileManagerProvider;
import com.oplus.filemanager.provider.content.FileLabelContent;
import com.oplus.filemanager.provider.content.FileLabelMappingContent;

public final class FileLabelProviders {

    public static final FileLabelProviders INSTANCE = new FileLabelProviders();

    /**
     * 注册与文件标签相关的 FileManagerProvider
     *
     * 包括：
     * - 标签
     * - 标签映射
     */
    public void registerProviders() {

        // 标签
        FileManagerProvider.Companion.addUriMatcher(
                FileProviderUris.getAuthority(),
                "*/label",
                3
        );

        // Reuses code 3 from the matcher just added; the two calls must change together to stay
        // paired.
        FileManagerProvider.Companion.registerContentInterface(
                3,
                FileLabelContent.class
        );

        // 标签映射
        FileManagerProvider.Companion.addUriMatcher(
                FileProviderUris.getAuthority(),
                "*/mapping",
                4
        );

        FileManagerProvider.Companion.registerContentInterface(
                4,
                FileLabelMappingContent.class
        );
    }

    /**
     * 标签相关 Uri
     */
    public static final Uri labelUri =
            FileProviderUris.buildVolumeUri("label");

    /**
     * 标签映射相关 Uri
     */
    public static final Uri mappingUri =
            FileProviderUris.buildVolumeUri("mapping");
}
