// Stand-in for the widget library's mark preference: a checkable row (androidx CheckBoxPreference).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class COUIMarkPreference extends CheckBoxPreference {
    public COUIMarkPreference(Context context) {
        super(context);
    }

    public COUIMarkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setIconSpaceReserved. */
    public void z0(boolean reserved) {
        setIconSpaceReserved(reserved);
    }

    /** setWidgetLayoutResource: 0 leaves the row without its own check mark view. */
    public void V0(int widgetLayoutResId) {
        setWidgetLayoutResource(widgetLayoutResId);
    }
}
