// The widget library's theme attribute resource ids under the shortened holder name the code reads them from.
package iv;

import com.oplus.filemanager.R;

public final class ColorRes {
    public static final int couiColorLabelPrimary = R.attr.couiColorLabelPrimary;
    public static final int couiColorLabelSecondary = R.attr.couiColorLabelSecondary;
    public static final int couiColorLabelTertiary = R.attr.couiColorLabelTertiary;
    public static final int couiRoundCornerM = R.attr.couiRoundCornerM;

    private ColorRes() {
    }
}
