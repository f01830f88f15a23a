/*
 * Paint subclass whose constructors can optionally install a PorterDuffXfermode from the given
 * mode. setAlpha passes alpha through ClampUtil.clamp with bounds 0 and 255, and setTextLocales
 * does nothing.
 */
package graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import app.math.ClampUtil;

public class CompatPaint extends Paint {
    public CompatPaint() {
        super();
    }

    public CompatPaint(int flags) {
        super(flags);
    }

    public CompatPaint(PorterDuff.Mode porterDuffMode) {
        super();
        setXfermode(new PorterDuffXfermode(porterDuffMode));
    }

    public CompatPaint(int flags, PorterDuff.Mode porterDuffMode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(porterDuffMode));
    }

    @Override
    public void setAlpha(int a) {
        // Below API 30 (R), alpha is written into the top byte of the color; for example, color
        // 0x80112233 with a = 64 becomes 0x40112233, keeping the RGB bits.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int argb = getColor();
            setColor((ClampUtil.clamp(a, 0, 255) << 24) | (0xFFFFFF & argb));
        } else {
            super.setAlpha(ClampUtil.clamp(a, 0, 255));
        }
    }

    /**
     * 忽略 setTextLocales 调用，统一进行规避
     */
    @Override
    public void setTextLocales(LocaleList list) {
    }
}
