/*
 * Implements the IOplusAppStartController binder stub with three callbacks whose bodies do
 * nothing.
 */
package com.heytap.addon.app;

import com.oplus.app.IOplusAppStartController;

public class OplusAppStartController extends IOplusAppStartController.Stub {

    public void appStartMonitor(String packageName, String appName, String appType, String action, String stack) {
    }

    public void preventStartMonitor(String packageName, String appName, String appType, String action, String stack) {
    }

    public void notifyPreventIndulge(String packageName) {
    }

}
