/*
 * Handles failures of the asynchronous document-thumbnail support check: each throwable is logged
 * at debug level and sets ThumbnailManager's shared timeout flag, and apply then returns null.
 */
package app.thumbnail.fetch;

import com.velvatra.thumbnail.ThumbnailManager;

import java.util.function.Function;

/**
 * <p> 功能描述：缩略图异步操作错误处理类 </p>
 */
public final class DocThumbnailErrorHandler implements Function<Throwable, Void> {
    public static final DocThumbnailErrorHandler INSTANCE = new DocThumbnailErrorHandler();

    @Override
    public final Void apply(Throwable throwable) {
        logTimeoutError(throwable);
        return null;
    }

    public static void logTimeoutError(Throwable throwable) {
        ThumbnailLog.INSTANCE.debug("ThumbnailManager", "isDocThumbnailSupported 超时或异常: " + 
                         (throwable != null ? throwable.getMessage() : null));
        // Set for every error passed in, not only timeouts, and also when the throwable is null.
        ThumbnailManager.isDocThumbnailSupportedTimeOut = true;
    }
}
