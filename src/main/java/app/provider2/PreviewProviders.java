package app.provider2;

import com.oplus.filemanager.provider.FileManagerProvider;
import com.oplus.filemanager.provider.content.PreviewDataContent;

public final class PreviewProviders {

    public static final PreviewProviders INSTANCE = new PreviewProviders();

    /**
     * 注册与预览相关的 FileManagerProvider
     *
     * 包括：
     * - 预览数据
     */
    public void registerProviders() {

        FileManagerProvider.Companion.addUriMatcher(
                FileProviderUris.getAuthority(),
                "*/preview",
                5
        );

        FileManagerProvider.Companion.registerContentInterface(
                5,
                PreviewDataContent.class
        );
    }
}
