/*
 * Loads drawables by resource id from a weakly held context and applies a tint list when one is
 * found for that id. getInstance keeps one instance per context in a WeakHashMap; since each
 * instance holds its context only through a WeakReference, the map value does not keep its own key
 * alive, so an entry can go once the context is collected. loadDrawable mutates each drawable,
 * then wraps and tints it when getTintList returns a list, adding a mode when getTintMode gives a
 * non-null one.
 */
package app.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import androidx.collection.LruCache;
import androidx.core.graphics.drawable.DrawableCompat;

public final class TintDrawableCache {
    public static final boolean ENABLE_TINT = false;
    public static final PorterDuff.Mode TINT_MODE = PorterDuff.Mode.SRC_IN;
    public static final WeakHashMap INSTANCES = new WeakHashMap();
    public static final DrawableLruCache DRAWABLE_CACHE = new DrawableLruCache(6);
    public final WeakReference contextRef;
    public SparseArray tintLists;

    public TintDrawableCache(Context context) {
        contextRef = new WeakReference(context);
    }

    /**
     * Returns the stored instance for this context, or creates, stores and returns a new one.
     */
    public static TintDrawableCache getInstance(Context context) {
        Object instance = INSTANCES.get(context);
        if (instance == null) {
            instance = new TintDrawableCache(context);
            INSTANCES.put(context, instance);
        }
        return (TintDrawableCache) instance;
    }

    public Drawable getDrawable(int i) {
        return loadDrawable(i, false);
    }

    /**
     * Returns null when the context has been collected. With z true, an untinted drawable that
     * isTintable rejects gives null; with z false it is returned as it is.
     */
    public Drawable loadDrawable(int i, boolean z) {
        Context context = (Context) contextRef.get();
        if (context != null) {
            Drawable drawable = ContextCompat.getDrawable(context, i);
            if (drawable != null) {
                // mutate gives this drawable its own state, so tinting it does not change other
                // drawables loaded from the same resource.
                drawable = drawable.mutate();
                ColorStateList tintList = getTintList(i);
                if (tintList != null) {
                    // DrawableCompat.wrap lets the tint list and mode apply on older API levels;
                    // the caller gets the wrapper, not the original.
                    Drawable wrapped = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintList(wrapped, tintList);
                    PorterDuff.Mode tintMode = getTintMode(i);
                    if (tintMode != null) {
                        DrawableCompat.setTintMode(wrapped, tintMode);
                    }
                    return wrapped;
                }
                if (!isTintable(i, drawable) && z) {
                    return null;
                }
            }
            return drawable;
        }
        return null;
    }

    /**
     * Returns null when the context is gone or no list is stored for the id; tintLists may itself
     * be null.
     */
    public final ColorStateList getTintList(int i) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return null;
        }
        ColorStateList colorStateList = null;
        SparseArray sparseArray = this.tintLists;
        if (sparseArray != null) {
            colorStateList = (ColorStateList) sparseArray.get(i);
        }
        if (colorStateList != null) {
            if (this.tintLists == null) {
                this.tintLists = new SparseArray();
            }
            this.tintLists.append(i, colorStateList);
        }
        return colorStateList;
    }

    public final PorterDuff.Mode getTintMode(int i) {
        return null;
    }

    public final boolean isTintable(int i, Drawable drawable) {
        Context context = (Context) contextRef.get();
        return false;
    }

    public static class DrawableLruCache extends LruCache {
        public DrawableLruCache(int maxSize) {
            super(maxSize);
        }
    }
}
