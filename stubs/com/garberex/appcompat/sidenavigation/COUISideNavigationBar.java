// Stand-in for the widget library's side navigation bar: an androidx DrawerLayout whose drawer is
// its first child laid out at the start edge; it dims nothing and covers nothing (the open drawer sits
// beside the content, which takes the touches there) and tells its listeners the drawer's mode
// (1 open, 0 closed) and width as a layout changes them.
package com.garberex.appcompat.sidenavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class COUISideNavigationBar extends DrawerLayout {

    /** Told as the drawer moves, opens and closes. */
    public interface b_2 {
        /** The drawer slid to [offset] (0..1). */
        void x(View drawerView, float offset, int left, int width);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        /** The drawer's mode changed. */
        void y(int mode);

        /** The drawer's width changed from [oldWidth] to [newWidth]. */
        void v0(int oldWidth, int newWidth, int mode);

        void onDrawerStateChanged(int newState);
    }

    private final Map<b_2, DrawerListener> listeners = new HashMap<>();

    public COUISideNavigationBar(Context context) {
        this(context, null);
    }

    public COUISideNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUISideNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrimColor(Color.TRANSPARENT);
    }

    private int drawerMode = -1;

    private int drawerWidth;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int mode = g0() ? 1 : 0;
        int width = getDrawerViewWidth();
        for (b_2 listener : new ArrayList<>(listeners.keySet())) {
            if (mode != drawerMode) {
                listener.y(mode);
            }
            if (width != drawerWidth) {
                listener.v0(drawerWidth, width, mode);
            }
        }
        drawerMode = mode;
        drawerWidth = width;
    }

    /** A touch beside the open drawer goes to the content there, which nothing covers. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !besideOpenDrawer(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return besideOpenDrawer(ev) || super.onTouchEvent(ev);
    }

    private boolean besideOpenDrawer(MotionEvent ev) {
        View drawer = getDrawerView();
        return g0() && drawer != null && (ev.getX() < drawer.getLeft() || ev.getX() >= drawer.getRight());
    }

    /** The drawer: the child laid out at the start edge, else the last child. */
    public View getDrawerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if ((params.gravity & Gravity.START) == Gravity.START || (params.gravity & Gravity.LEFT) == Gravity.LEFT) {
                return child;
            }
        }
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public int getDrawerViewWidth() {
        View drawer = getDrawerView();
        return drawer == null ? 0 : drawer.getWidth();
    }

    /** Opens the drawer. */
    public void J() {
        View drawer = getDrawerView();
        if (drawer != null) {
            openDrawer(drawer, true);
        }
    }

    /** Closes the drawer. */
    public void d() {
        View drawer = getDrawerView();
        if (drawer != null) {
            closeDrawer(drawer, true);
        }
    }

    /** openDrawer. */
    public void N(View drawerView, boolean animate) {
        openDrawer(drawerView, animate);
    }

    /** closeDrawer. */
    public void h(View drawerView, boolean animate) {
        closeDrawer(drawerView, animate);
    }

    /** Whether the drawer is open. */
    public boolean g0() {
        View drawer = getDrawerView();
        return drawer != null && isDrawerOpen(drawer);
    }

    /** Adds a drawer listener. */
    public void b0(final b_2 listener) {
        if (listener == null || listeners.containsKey(listener)) {
            return;
        }
        DrawerListener wrapper = new DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                listener.x(drawerView, slideOffset, drawerView.getLeft(), drawerView.getWidth());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                listener.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                listener.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                listener.onDrawerStateChanged(newState);
            }
        };
        listeners.put(listener, wrapper);
        addDrawerListener(wrapper);
    }

    /** Removes a drawer listener. */
    public void l0(b_2 listener) {
        DrawerListener wrapper = listeners.remove(listener);
        if (wrapper != null) {
            removeDrawerListener(wrapper);
        }
    }

    /** Whether the drawer and the content are laid out as a parent and child pair. */
    private boolean parentChildHierarchy;

    /** While set, the content is in edit mode and its edge is masked. */
    private boolean handlerEditModeMask;

    public void setParentChildHierarchy(boolean hierarchy) {
        parentChildHierarchy = hierarchy;
    }

    public void setHandlerEditModeMask(boolean mask) {
        handlerEditModeMask = mask;
    }
}
