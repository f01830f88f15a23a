/*
 * Provides six font-size level constants and, based on the Android version, picks a platform text
 * utility to compute a suitable font size.
 */
package app.text;

import app.compat3.CompatChecks;

import com.color.util.ColorChangeTextUtil;
import com.oplus.util.OplusChangeTextUtil;

public abstract class FontSizeHelper {
    /**
     * Font size level
     */
    public static int sizeLevel1 = 0;
    public static int sizeLevel2 = 0;
    public static int sizeLevel3 = 0;
    public static int sizeLevel4 = 0;
    public static int sizeLevel5 = 0;
    public static int sizeLevel6 = 0;

    static {
        // Both branches assign the same numbers, so after class initialization the levels are 1
        // through 6 whatever this check returns.
        if (CompatChecks.isAndroid11OrLater()) {
            sizeLevel1 = 1;
            sizeLevel2 = 2;
            sizeLevel3 = 3;
            sizeLevel4 = 4;
            sizeLevel5 = 5;
            sizeLevel6 = 6;
        } else {
            sizeLevel1 = 1;
            sizeLevel2 = 2;
            sizeLevel3 = 3;
            sizeLevel4 = 4;
            sizeLevel5 = 5;
            sizeLevel6 = 6;
        }
    }

    public static float getSuitableFontSize(float size, float minSize, int result) {
        // Android 11 and later delegate to the Oplus utility and earlier versions to the Color
        // one, passing the same three arguments.
        if (CompatChecks.isAndroid11OrLater()) {
            return OplusChangeTextUtil.getSuitableFontSize(size, minSize, result);
        } else {
            return ColorChangeTextUtil.getSuitableFontSize(size, minSize, result);
        }
    }
}
