/*
 * Tints images with a single color. tintBitmap draws the source onto a new bitmap of the same
 * size, config and density through an SRC_IN color filter, so drawn pixels take the color while
 * transparency is kept and the source stays unchanged. tintDrawable mutates the wrapped drawable
 * before tinting it and returns the wrapper.
 */
package app.tint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class TintUtils {
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        tinted.setDensity(bitmap.getDensity());
        new Canvas(tinted).drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return tinted;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped.mutate(), color);
        return wrapped;
    }
}
