/*
 * Panel content layout that replaces the parent's k handling with fixed calls on two views.
 */
package com.oplus.filemanager.picker.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.garberex.appcompat.panel.COUIPanelContentLayout;
import com.garberex.appcompat.panel.r_2;

import res.DragStateDefaults;

public class MyCOUIPanelContentLayout extends COUIPanelContentLayout {
    public MyCOUIPanelContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCOUIPanelContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void k(Configuration newConfig, int insets, WindowInsets windowInsets) {
        // The panel_content view must exist in this layout, or getRootView throws. The coordinator
        // view is searched from the top of the view hierarchy. Both views go to r_2.b with 3 and
        // 0, and the parent's k is never called.
        final View uiCompatPanelContent = findViewById(DragStateDefaults.panel_content);
        final View coordinatorLayout = uiCompatPanelContent.getRootView().findViewById(DragStateDefaults.coordinator);
        r_2.b(uiCompatPanelContent, 3, 0);
        r_2.b(coordinatorLayout, 3, 0);
    }
}
