// Stand-in for the widget library's list row layout: a LinearLayout that knows its place in its
// group and draws the matching card background.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garberex.appcompat.cardlist.COUICardListHelper;

public class ListSelectedItemLayout extends LinearLayout {
    public ListSelectedItemLayout(Context context) {
        super(context);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPositionInGroup(int positionInGroup) {
        COUICardListHelper.setItemCardBackground(this, positionInGroup);
    }
}
