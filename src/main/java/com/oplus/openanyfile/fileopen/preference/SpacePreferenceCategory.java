/*
 * Builds a preference category from the given context and attributes. During construction it
 * passes the space_preference_catrgory_layout resource id to u0.
 */
package com.oplus.openanyfile.fileopen.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUIPreferenceCategory;

import res.R;

public final class SpacePreferenceCategory extends COUIPreferenceCategory {
    public SpacePreferenceCategory(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        u0(R.layout.space_preference_catrgory_layout);
    }
}
