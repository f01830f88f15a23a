package ui.colors;

import android.content.res.ColorStateList;

// Creates a ColorStateList that uses disabledColor when the view is disabled
// and enabledColor in every other state
//
// Recursive Calls: None
public abstract class ColorStateHelper {

    public static final int[] EMPTY_STATES = new int[0];

    public static ColorStateList createColorStateList(int enabledColor, int disabledColor) {
        // ColorStateList uses the first state set that matches, so the empty catch-all set must
        // stay last or the disabled entry would never be chosen.
        int[][] states = {
                {-android.R.attr.state_enabled},
                EMPTY_STATES
        };

        // Colors pair with states by index: disabled first, enabled second.
        int[] colors = {disabledColor, enabledColor};
        return new ColorStateList(states, colors);
    }
}
