/*
 * Creates WpsDocThumbnailFactory reflectively through its no-argument constructor and returns it
 * as IWpsDocThumbnailFactory, or null when that fails. lazyFactory is built by LazyKt.lazy from
 * DefaultLoaderFactory.INSTANCE, so its value is computed only on first access.
 */
package com.velvatra.thumbnail;

import com.velvatra.thumbnail.doc.wps.IWpsDocThumbnailFactory;
import com.velvatra.thumbnail.doc.wps.WpsDocThumbnailFactory;

import app.thumbnail.fetch.ThumbnailLog;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class WpsDocThumbnailDelegate {
    public static final Lazy<Object> lazyFactory = LazyKt.lazy(DefaultLoaderFactory.INSTANCE);

    public static final IWpsDocThumbnailFactory loadFactory() {
        try {
            Object instance = WpsDocThumbnailFactory.class.getDeclaredConstructor().newInstance();
            // An instance of another type becomes a null result, so it is not logged.
            return instance instanceof IWpsDocThumbnailFactory ? (IWpsDocThumbnailFactory) instance : null;
        } catch (Throwable error) {
            // Catching Throwable also turns errors such as a missing class into null; the error is
            // logged only while WPS thumbnails are enabled.
            if (ThumbnailManager.WpsDocConfigs.getEnableThumbnail()) {
                ThumbnailLog.INSTANCE.error("WpsDocThumbnailDelegate", "loadFactory: can not load WpsDocThumbnailFactory! err=" + error);
            }
            return null;
        }
    }
}
