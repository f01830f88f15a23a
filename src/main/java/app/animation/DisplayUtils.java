/*
 * Converts between dp and px with round-half-up, scales text sizes through FontSizeHelper using
 * the configuration's fontScale, and finds a view's bounds in window coordinates. setLargeTextSize
 * and setMediumTextSize only pass mode 3 or 2 to setTextSizeScaled, which reads the view's current
 * pixel size, scales it and writes it back in pixels. getColorOsVersion reads a build class by
 * reflection and falls back to 0.
 */
package app.animation;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velvatra.common.utils.FileLogger;

import app.text.FontSizeHelper;

public abstract class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        // Returning early for 0 skips the resource lookup, so a null context only works in this
        // case.
        if (dp == 0) {
            return dp;
        }
        // Adding 0.5 before the int cast rounds to nearest; at density 2.75, 10 dp gives 27.5 +
        // 0.5 = 28 px.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getColorOsVersion() {
        int osVersion = 0;
        try {
            Class buildClazz = Class.forName("com.color.os.ColorBuild");
            // Any failure, such as a missing class or method or a non-Integer result, is caught
            // below and leaves the result at 0.
            osVersion = (Integer) buildClazz.getDeclaredMethod("getColorOSVERSION").invoke(buildClazz);
        } catch (Exception ex) {
            FileLogger.errorWithTag("RomVersionUtil", "getRomVersionCode failed. error = " + ex.getMessage());
        }

        return osVersion;
    }

    public static Rect getViewScreenRect(View view) {
        if (view == null) {
            return null;
        } else {
            int[] location = new int[2];
            // getLocationInWindow gives coordinates relative to the window, not the whole display.
            view.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            return new Rect(x, y, view.getWidth() + x, view.getHeight() + y);
        }
    }

    public static int pxToDp(Context context, int px) {
        if (px == 0) {
            return px;
        }
        // At density 2.75, 28 px gives 10.18 + 0.5, truncated to 10 dp.
        return (int)(px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float scaleFontSize(Context context, float targetTextSize, int idsMode) {
        float currentFontScale = context.getResources().getConfiguration().fontScale;
        return FontSizeHelper.getSuitableFontSize(targetTextSize, currentFontScale, idsMode);
    }

    public static void setLargeTextSize(Context context, TextView textView) {
        setTextSizeScaled(context, textView, 3);
    }

    public static void setTextSizeScaled(Context context, TextView textView, int idsMode) {
        float textSize = textView.getTextSize();
        float scaledTextSize = scaleFontSize(context, textSize, idsMode);
        // getTextSize returns pixels, so the unit is set explicitly to px to avoid a second
        // density scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
    }

    public static void setMediumTextSize(Context context, TextView textView) {
        setTextSizeScaled(context, textView, 2);
    }

}
