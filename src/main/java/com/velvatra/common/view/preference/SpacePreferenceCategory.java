/*
 * A preference category that passes the space_preference_catrgory_layout resource to the inherited
 * y0 call once the superclass constructor has run.
 */
package com.velvatra.common.view.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.velvatra.common.LayoutResources;

public final class SpacePreferenceCategory extends COUIPreferenceCategory {
    public SpacePreferenceCategory(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        y0(LayoutResources.space_preference_catrgory_layout);
    }
}
