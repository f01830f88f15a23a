// The widget library's theme attribute resource ids under the shortened holder name the code reads them from.
package iv;

import com.oplus.filemanager.R;

public final class c_2 {
    public static final int couiColorDivider = R.attr.couiColorDivider;
    public static final int couiColorRipplePressBackground = R.attr.couiColorRipplePressBackground;

    private c_2() {
    }
}
