/*
 * Forwards image loading to one process-wide image delegate. Both `init` overloads set the
 * delegate only while it is unset, so the first successful `init` wins and later calls are
 * ignored. Load calls do nothing before initialization, and any throwable from the delegate is
 * logged and swallowed. It also offers a check for whether a resource id names a drawable or
 * mipmap.
 */
package com.ixtavio.overseas.ad.api.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixtavio.overseas.ad.api.delegate.IImageDelegate;
import com.ixtavio.overseas.ad.cmn.base.delegate.DefaultImageDelegate;

public class AdImageUtils {
    private static IImageDelegate imageDelegate;

    public AdImageUtils() {
    }

    /**
     * A null delegate here installs a `DefaultImageDelegate` built from the context, so after this
     * call `isInit` is always true.
     */
    public static void init(Context context, IImageDelegate delegate) {
        AdLogUtils.w("AdImageUtils", "init..." + delegate);
        if (imageDelegate == null) {
            if (delegate == null) {
                imageDelegate = new DefaultImageDelegate(context);
            } else {
                imageDelegate = delegate;
            }
        }

    }

    /**
     * Unlike the overload above, a null delegate leaves the field unset, so loads stay no-ops and
     * `isInit` stays false.
     */
    public static void init(IImageDelegate delegate) {
        AdLogUtils.w("AdImageUtils", "init..." + delegate);
        if (imageDelegate == null) {
            if (delegate != null) {
                imageDelegate = delegate;
            }

        }

    }

    /**
     * Uses the same drawable as both the placeholder and the error image.
     */
    public static void loadImageIntoView(Context context, String url, ImageView imageView, Drawable drawable) {
        if (imageDelegate != null) {
            try {
                AdLogUtils.w("AdImageUtils", "loadImageIntoView..." + url);
                imageDelegate.loadImageIntoView(context, url, imageView, drawable, drawable);
            } catch (Throwable throwable) {
                AdLogUtils.w("AdImageUtils", "loadImageIntoView...", throwable);
            }

        }
    }

    public static void loadImageIntoView(Context context, String url, ImageView imageView, Drawable placeholder, Drawable errorDrawable) {
        if (imageDelegate != null) {
            try {
                AdLogUtils.w("AdImageUtils", "loadImageIntoView..." + url);
                imageDelegate.loadImageIntoView(context, url, imageView, placeholder, errorDrawable);
            } catch (Throwable throwable) {
                AdLogUtils.w("AdImageUtils", "loadImageIntoView...", throwable);
            }

        }
    }

    /**
     * For example, resId 0 returns false with no lookup. An unknown id throws `NotFoundException`
     * and yields false. A layout id resolves to type "layout" and also yields false.
     */
    public static boolean isDrawableResource(Context context, int resId) {
        boolean result = false;
        if (resId <= 0) {
            return false;
        }
        try {
            String typeName = context.getResources().getResourceTypeName(resId);
            if (typeName.equals("drawable") || typeName.equals("mipmap")) {
                result = true;
            }
        } catch (Resources.NotFoundException e) {
            // unknown resource id: not a drawable
        }
        return result;
    }

    /**
     * True once either `init` overload has stored a delegate.
     */
    public static boolean isInit() {
        return imageDelegate != null;
    }
}
