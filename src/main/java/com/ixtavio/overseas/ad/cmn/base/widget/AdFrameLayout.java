package com.ixtavio.overseas.ad.cmn.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.ixtavio.overseas.ad.api.IViewMonitorListener;
import com.ixtavio.overseas.ad.cmn.base.manager.AdManager;

/**
 * @Desc：自定义FrameLayout，可以监听广告view是否曝光。
 */
public class AdFrameLayout extends CardView {
    public AdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until startMonitor runs with a non-null listener. The lifecycle callbacks below are
     * forwarded only while a monitor exists.
     */
    public ViewMonitor viewMonitor = null;

    /**
     * 释放资源
     */
    public void release() {
        if (viewMonitor != null) {
            viewMonitor.release();
            viewMonitor = null;
        }
    }

    /**
     * 开始监听view的曝光情况
     */
    public void startMonitor(String adId, Boolean isVideo, IViewMonitorListener viewMonitorListener) {
        // A second call is ignored until release() clears the monitor, so the first adId and
        // listener stay in effect.
        if (viewMonitor != null) {
            return;
        }

        if (viewMonitorListener != null) {
            viewMonitor = new ViewMonitor(adId, isVideo, AdManager.getInstance().getMonitorConfig(), viewMonitorListener);
            // A view that is already attached gets no onAttachedToWindow, so the monitor hears of it here.
            if (isAttachedToWindow()) {
                viewMonitor.onAttached(this);
            }
        } else {
            return;
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only attaches that happen after startMonitor reach the monitor. A view that was already
        // attached is reported by startMonitor instead.
        if (viewMonitor != null) {
            viewMonitor.onAttached(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewMonitor != null) {
            viewMonitor.onDetached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (viewMonitor != null) {
            viewMonitor.onWindowFocusChanged(hasWindowFocus);
        }
    }


}
