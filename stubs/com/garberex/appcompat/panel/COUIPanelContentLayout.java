// Stand-in for the widget library's panel content layout: a vertical layout with the drag handle
// on top, a toolbar (hidden until used) and a container that holds the panel's content.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garberex.appcompat.toolbar.COUIToolbar;

public class COUIPanelContentLayout extends LinearLayout {
    private final ImageView dragView;
    private final FrameLayout contentContainer;
    private COUIToolbar toolbar;

    public COUIPanelContentLayout(Context context) {
        this(context, null);
    }

    public COUIPanelContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIPanelContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        dragView = new ImageView(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(Color.GRAY);
        handle.setCornerRadius(2 * density);
        handle.setSize((int) (32 * density), (int) (4 * density));
        dragView.setImageDrawable(handle);
        LayoutParams dragParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (20 * density));
        dragParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(dragView, dragParams);
        toolbar = new COUIToolbar(context);
        toolbar.setVisibility(GONE);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The drag handle drawn at the top of the panel. */
    public ImageView getDragView() {
        return dragView;
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    /** Puts [newToolbar] in the toolbar's place. */
    public void setToolbar(COUIToolbar newToolbar) {
        if (newToolbar == null || newToolbar == toolbar) {
            return;
        }
        int index = indexOfChild(toolbar);
        removeView(toolbar);
        toolbar = newToolbar;
        if (newToolbar.getParent() == null) {
            addView(newToolbar, index, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** The container the panel's content goes in. */
    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    /** Called when the window's configuration or insets change; subclasses adjust their margins. */
    public void k(Configuration newConfig, int insets, WindowInsets windowInsets) {
    }
}
