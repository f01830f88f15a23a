package com.velvatra.thumbnail;

import com.velvatra.thumbnail.doc.wps.IWpsDocThumbnailFactory;
import com.velvatra.thumbnail.doc.wps.WpsDocThumbnailFactory;

import app.thumbnail.fetch.ThumbnailLog;

import kotlin.Result;
import kotlin.ResultKt;

import lazyinit.Lazy;
import lazyinit.LazyKt;

/**
 * Loads the WPS thumbnail factory by reflection so a failure to create it yields null rather than
 * an exception.
 */
public abstract class WpsDocThumbnailDelegate {
    public static final Lazy lazyFactory = LazyKt.lazy(DefaultLoaderFactory.instance);

    public static final IWpsDocThumbnailFactory loadFactory() {
        Object result;
        try {
            // Any Throwable, including a missing class or constructor, is captured rather than
            // thrown.
            Object instance = WpsDocThumbnailFactory.class.getDeclaredConstructor().newInstance();
            // An instance of another type becomes a successful null result, so it is not logged.
            result = Result.constructor_impl(instance instanceof IWpsDocThumbnailFactory ? (IWpsDocThumbnailFactory) instance : null);
        } catch (Throwable th) {
            result = Result.constructor_impl(ResultKt.createFailure(th));
        }
        Throwable error = Result.exceptionOrNull_impl(result);
        // A failure is logged only when WPS thumbnails are enabled.
        if (error != null && ThumbnailManager.WpsDocConfigs.getEnableThumbnail()) {
            ThumbnailLog.error("WpsDocThumbnailDelegate", "loadFactory: can not load WpsDocThumbnailFactory! err=" + error);
        }
        // Null on failure or wrong type; callers must handle null.
        return (IWpsDocThumbnailFactory) (!Result.isFailure_impl(result) ? result : null);
    }
}
