// Stand-in for the widget library's spannable preference: a preference whose summary may hold spans.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUISpannablePreference extends COUIPreference {
    public COUISpannablePreference(Context context) {
        super(context);
    }

    public COUISpannablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
