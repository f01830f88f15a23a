/*
 * Decides whether a touch-share event should be intercepted, using a single stateless shared
 * instance. It returns true when the activity reports an open panel or the hook reports that back
 * navigation can be intercepted, and it logs both flags.
 */
package com.oplus.filemanager.interfaze.touchshare;

import android.app.Activity;

import com.velvatra.common.utils.FileLogger;

import app.loader.ActivityResultHandler;
import ui.hooks.ActivityHook;

public final class TouchShareInterceptor {
    public static final TouchShareInterceptor INSTANCE = new TouchShareInterceptor();

    public final boolean shouldIntercept(Activity activity, ActivityHook activityHook) {
        boolean isShowed;
        boolean showLongPressDialog;

        // An activity that does not implement ActivityResultHandler counts as having no open
        // panel.
        if (activity instanceof ActivityResultHandler) {
            isShowed = ((ActivityResultHandler) activity).isPanelShowing();
        } else {
            isShowed = false;
        }

        // A null hook counts as not interceptable, so a plain activity with a null hook gives
        // false.
        if (activityHook != null) {
            showLongPressDialog = activityHook.isBackInterceptable();
        } else {
            showLongPressDialog = false;
        }

        FileLogger.debugWithTag("TouchShareSupplier", "intercept showPanel:" + isShowed + " showDialog:" + showLongPressDialog);
        return isShowed || showLongPressDialog;
    }
}
