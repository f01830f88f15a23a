/*
 * Wraps one of two platform access-control managers behind a single class, choosing between them
 * with CompatChecks.isAndroid11OrLater(). The static block fills the shared constants.
 * getInstance() lazily builds one process-wide wrapper around whichever backing manager the check
 * selects. getAccessControlAppsInfo() forwards to that manager, directly for the com.oplus one and
 * by reflection for the com.color one. Each instance holds only one backing reference, so its
 * methods must take the same branch of the check that built it.
 */
package com.heytap.addon.app;

import android.util.Log;

import com.color.app.ColorAccessControlManager;
import com.oplus.app.IOplusAccessControlObserver;
import com.oplus.app.OplusAccessControlInfo;

import java.util.HashMap;
import java.util.Map;

import app.compat3.CompatChecks;

public class OPlusAccessControlManager {
    /**
     * These two are assigned only when isAndroid11OrLater() is true; on the other branch they stay
     * null.
     */
    public static String encryptType;
    public static String hideType;
    public static String lockEnabledKey;
    public static int lockEnabledValue;
    public static int userCurrent;
    /**
     * Declared volatile so the double-checked locking in getInstance() hands other threads a fully
     * constructed object.
     */
    public static volatile OPlusAccessControlManager instance;

    /**
     * Only the field matching the constructor that ran is set; the other stays null.
     */
    public com.oplus.app.OPlusAccessControlManager oAccessControlManager;
    public com.color.app.ColorAccessControlManager mColorAccessControlManager;
    public Map accessControlObservers = new HashMap();

    static {
        if (CompatChecks.isAndroid11OrLater()) {
            encryptType = "type_encrypt";
            hideType = "type_hide";
            userCurrent = com.oplus.app.OPlusAccessControlManager.USER_CURRENT;
            lockEnabledKey = "access_control_lock_enabled";
            lockEnabledValue = 1;
        } else {
            userCurrent = com.color.app.ColorAccessControlManager.USER_CURRENT;
            lockEnabledKey = "access_control_lock_enabled";
            lockEnabledValue = 1;
        }
    }

    public OPlusAccessControlManager(com.oplus.app.OPlusAccessControlManager oPlusAccessControlManager) {
        oAccessControlManager = oPlusAccessControlManager;
    }

    public OPlusAccessControlManager(ColorAccessControlManager colorAccessControlManager) {
        mColorAccessControlManager = colorAccessControlManager;
    }

    /**
     * The unlocked null test skips the lock once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each building a wrapper.
     */
    public static OPlusAccessControlManager getInstance() {
        if (instance == null) {
            synchronized (OPlusAccessControlManager.class) {
                if (instance == null) {
                    if (CompatChecks.isAndroid11OrLater()) {
                        instance = new OPlusAccessControlManager(com.oplus.app.OPlusAccessControlManager.getInstance());
                    } else {
                        instance = new OPlusAccessControlManager(com.color.app.ColorAccessControlManager.getInstance());
                    }
                }
            }
        }
        return instance;
    }

    public Map getAccessControlAppsInfo(String type, int userId) {
        if (CompatChecks.isAndroid11OrLater()) {
            return oAccessControlManager.getAccessControlAppsInfo(type, userId);
        } else {
            // The older manager is reached by reflection. Any Throwable, whether from a missing
            // class or method or from the call itself, is logged and becomes a null return, so
            // callers must handle null.
            try {
                Class cls = Class.forName("com.color.app.ColorAccessControlManager");
                return  (Map)cls.getMethod("getAccessControlAppsInfo", String.class, int.class).invoke(mColorAccessControlManager,type,userId);
            } catch (Throwable e) {
                Log.e("OPlusAccessControlManager", "getAccessControlAppsInfo: "+e.toString());
                return null;
            }
        }
    }


    public class OplusAccessControlObserver extends IOplusAccessControlObserver.Stub {
        @Override
        public void onEncryptEnableChange(boolean enabled) {
            throw null;
        }

        @Override
        public void onEncryptStateChange(OplusAccessControlInfo info) {
            throw null;
        }

        @Override
        public void onHideEnableChange(boolean enabled) {
            throw null;
        }

        @Override
        public void onHideStateChange(OplusAccessControlInfo info) {
            throw null;
        }

    }

}
